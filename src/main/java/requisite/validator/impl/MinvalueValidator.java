/*
 * Rejects a non-empty value that Double.parseDouble cannot read, or whose number, read by Cast, is
 * less than exparam; a value equal to the limit passes, and empty values pass unchanged.
 */
package requisite.validator.impl;

import java.util.Map;

import requisite.exception.ValidationException;
import requisite.message.MessageIF;
import requisite.util.Cast;
import requisite.util.None;
import requisite.validator.AbstractValidator;

public class MinvalueValidator extends AbstractValidator {

	public MinvalueValidator(String id, Map option, MessageIF messagePlugin) {
		super(id, option, messagePlugin);
	}

	public String validate(String value, String title, String exparam)
			throws ValidationException {
		if (None.isNone(value)) return value;
		// Parsing first keeps non-numeric input apart, reported under the id plus ".format" with
		// the offending value rather than the limit.
		try {
			Double.parseDouble(value);			
		}catch (NumberFormatException e) {
			String message = messagePlugin.getMessage(getId()+".format", title, value);
			throw new ValidationException(message);
		}
		if (new Cast(value).cdouble() < new Cast(exparam).cdouble()) {
			String message = messagePlugin.getMessage(getId(), title, exparam);
			throw new ValidationException(message);
		}
		return value;
	}

}
