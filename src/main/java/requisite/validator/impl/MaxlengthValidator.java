/*
 * Rejects a non-empty value with more chars than exparam read as an int by Cast; a length equal to
 * the limit passes, the message gets the title and exparam, and empty values pass unchanged.
 */
package requisite.validator.impl;

import java.util.Map;

import requisite.exception.ValidationException;
import requisite.message.MessageIF;
import requisite.util.Cast;
import requisite.util.None;
import requisite.validator.AbstractValidator;

public class MaxlengthValidator extends AbstractValidator {
	
	public MaxlengthValidator(String id, Map option, MessageIF messagePlugin){
		super(id, option, messagePlugin);
	}

	public String validate(String value, String title, String exparam) throws ValidationException {
		if (None.isNone(value)) return value;
		if (value.length() > new Cast(exparam).cint()) {
			String message = messagePlugin.getMessage(getId(), title, exparam);
			throw new ValidationException(message);
		}
		return value;
	}
}
