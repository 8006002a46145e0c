/*
 * Compares a value's letter case with the 'case' option and either rejects it, returns it
 * converted, or returns it unchanged, depending on the 'throw-error' and 'auto-correct' flags read
 * from the option map.
 */
package requisite.validator.impl;

import java.util.Map;

import requisite.exception.ValidationException;
import requisite.message.MessageIF;
import requisite.util.Cast;
import requisite.util.None;
import requisite.validator.AbstractValidator;

/**
 * this validator checks the case of the input string against option 'case'
 * (lower|upper). options: auto-correct, throw-error, case
 */
public class CaseValidator extends AbstractValidator {

	private final boolean autoCorrect;
	private final boolean throwError;
	private final String param;
	private final boolean lower;

	public CaseValidator(String id, Map option, MessageIF messagePlugin) {
		super(id, option, messagePlugin);
		autoCorrect = new Cast(option.get("auto-correct")).cboolean();
		throwError = new Cast(option.get("throw-error")).cboolean();
		param = (String) option.get("case");
		// Only 'upper', in any case, selects upper case; a missing or other setting means lower.
		lower = (None.isNone(param)) ? true : !param.toLowerCase().equals("upper");
	}

	public String validate(String value, String title, String exparam) throws ValidationException {
		if (None.isNone(value)) {
			return value;
		}

		// The per-call execOption is consulted only when no 'case' option was configured.
		boolean local = (None.isNone(param)) ? ((None.isNone(exparam)) ? true : !exparam.toLowerCase().equals("upper")) : lower;
		String comp = (local) ? value.toLowerCase() : value.toUpperCase();
		if (!value.equals(comp)) {
			// throw-error wins over auto-correct; the message key is the id plus '.lower' or
			// '.upper'.
			if (throwError) {
				String message = messagePlugin.getMessage(new StringBuffer(String.valueOf(getId())).append(local ? ".lower" : ".upper").toString(), title, value);
				throw new ValidationException(message);
			} else if (autoCorrect) {
				return comp;
			}
		}
		return value;
	}
}
