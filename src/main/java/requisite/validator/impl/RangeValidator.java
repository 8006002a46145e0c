/*
 * Checks that a non-empty value, converted by Cast to a Double, lies between two numeric bounds,
 * inclusive. The bounds come from the "range" option, or else from exparam, written as "from-to",
 * and the failure message gets both bound strings.
 */
package requisite.validator.impl;

import java.util.Map;

import requisite.exception.RequisiteRuntimeException;
import requisite.exception.ValidationException;
import requisite.message.MessageIF;
import requisite.util.Cast;
import requisite.util.None;
import requisite.validator.AbstractValidator;

public class RangeValidator extends AbstractValidator {
	private String range;
	
	public RangeValidator(String id, Map option, MessageIF messagePlugin) {
		super(id, option, messagePlugin);
		this.range = (String) option.get("range");
	}

	public String validate(String value, String title, String exparam)
			throws ValidationException {
		if (None.isNone(value))
			return value;

		// A non-empty "range" option wins over exparam; with neither, RequisiteRuntimeException
		// marks a setup error rather than a validation failure.
		String local = None.isNone(range) ? exparam : range;

		if (local == null) {
			throw new RequisiteRuntimeException(
					"RangeValidator, range not defined!");
		}

		// Split on every hyphen, so anything other than exactly two tokens is refused below.
		String[] token = local.split("\\-");

		if (token == null || token.length != 2 || token[0] == null
				|| token[1] == null) {
			throw new RequisiteRuntimeException(
					"RangeValidator, range defined wrong! : [" + local
							+ "]");
		}
		
		Double v = new Cast(value).cDouble();
		
		// Bounds are compared as Double, so with range "1-10" the values "2.5" and "10" pass and
		// "11" fails because the upper bound compares below it.
		int from = new Cast(token[0]).cDouble().compareTo(v);
		int to = new Cast(token[1]).cDouble().compareTo(v);

		if (from > 0 || to < 0) {
			String message = messagePlugin.getMessage(getId(), title, token[0],
					token[1]);
			throw new ValidationException(message);
		}

		return value;
	}

}
