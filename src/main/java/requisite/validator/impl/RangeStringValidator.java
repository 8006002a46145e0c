/*
 * Checks that a non-empty value lies between two string bounds, inclusive, using compareTo or
 * compareToIgnoreCase depending on the "ignore-case" option. The bounds come from the "range"
 * option, or else from exparam, written as "from-to".
 */
package requisite.validator.impl;

import java.util.Map;

import requisite.exception.RequisiteRuntimeException;
import requisite.exception.ValidationException;
import requisite.message.MessageIF;
import requisite.util.Cast;
import requisite.util.None;
import requisite.validator.AbstractValidator;

public class RangeStringValidator extends AbstractValidator {
	private String range;
	private final boolean ignoreCase;
	


	public RangeStringValidator(String id, Map option, MessageIF messagePlugin) {
		super(id, option, messagePlugin);
		this.range = (String) option.get("range");
		this.ignoreCase = new Cast(option.get("ignore-case")).cboolean();		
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
					"RangeStringValidator, range not defined!");
		}

		// Split on every hyphen, so a bound containing one yields more than two tokens and is
		// refused below.
		String[] token = local.split("\\-");

		if (token == null || token.length != 2 || token[0] == null
				|| token[1] == null) {
			throw new RequisiteRuntimeException(
					"RangeStringValidator, range defined wrong! : [" + local
							+ "]");
		}
		
		// Example with range "b-d": "c" and "d" pass, while "a" fails because "b" sorts after it
		// and "da" fails because it sorts after "d".
		int from = ignoreCase ? token[0].compareToIgnoreCase(value) : token[0].compareTo(value);
		int to   = ignoreCase ? token[1].compareToIgnoreCase(value) : token[1].compareTo(value);

		if (from > 0 || to < 0) {
			String message = messagePlugin.getMessage(getId(), title, token[0],
					token[1]);
			throw new ValidationException(message);
		}

		return value;
	}

}
