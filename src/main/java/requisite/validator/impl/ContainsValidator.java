/*
 * Accepts a value only when it equals one of the '|'-separated tokens from the 'contains' option,
 * or from execOption when the option gives none; tokens are trimmed and 'ignore-case' controls
 * case.
 */
package requisite.validator.impl;

import java.util.Map;

import requisite.exception.RequisiteRuntimeException;
import requisite.exception.ValidationException;
import requisite.message.MessageIF;
import requisite.util.Cast;
import requisite.util.None;
import requisite.validator.AbstractValidator;

public class ContainsValidator extends AbstractValidator {

	private final String[] pattern;
	private final String contains;
	private final boolean ignoreCase;

	public ContainsValidator(String id, Map option, MessageIF messagePlugin) {
		super(id, option, messagePlugin);
		contains = (String) option.get("contains");
		ignoreCase = new Cast(option.get("ignore-case")).cboolean();
		pattern = (None.isNone(contains)) ? new String[0] : contains.split("\\|");
	}

	public String validate(String value, String title, String exparam) throws ValidationException {
		if (None.isNone(value)) {
			return value;
		}

		String[] local = (None.isNone(pattern) && !None.isNone(exparam)) ? exparam.split("\\|") : pattern;
		if (None.isNone(local)) {
			// No list from either source is a configuration problem, so a runtime exception is
			// thrown instead of a ValidationException.
			throw new RequisiteRuntimeException("ContainsValidator, contains not defined!");
		}
		boolean found = false;
		for (int idx = 0; idx < local.length && !found; idx++) {
			String token = local[idx];
			// Tokens treated as none are skipped, and the loop stops at the first match.
			if (!None.isNone(token)) {
				found = ignoreCase ? value.equalsIgnoreCase(token.trim()) : value.equals(token.trim());
			}
		}
		if (!found) {
			String param = None.isNone(pattern) ? exparam : contains;
			// The message shows the list with commas, e.g. 'red|blue' as 'red,blue'.
			String message = messagePlugin.getMessage(getId(), title, param.replaceAll("\\|", ","));
			throw new ValidationException(message);
		}
		return value;
	}
}
