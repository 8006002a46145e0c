/*
 * Rejects a non-empty value that does not fully match a regular expression, and throws
 * RequisiteRuntimeException when no expression is configured.
 */
package requisite.validator.impl;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import requisite.exception.RequisiteRuntimeException;
import requisite.exception.ValidationException;
import requisite.message.MessageIF;
import requisite.util.None;
import requisite.validator.AbstractValidator;

public class RegExpValidator extends AbstractValidator {
	/**
	 * Compiled once from the "regexp" option; null when that option is absent or empty, and then
	 * each call compiles exparam afresh.
	 */
	private final Pattern pattern;

	public RegExpValidator(String id, Map option, MessageIF messagePlugin) {
		super(id, option, messagePlugin);
		String exp = (String) option.get("regexp");
		this.pattern = exp == null || exp.length() == 0 ? null : Pattern.compile(exp);
	}

	/**
	 * Empty values pass. The pattern comes from the "regexp" option, or else from exparam.
	 * 
	 */
	public String validate(String value, String title, String exparam)
			throws ValidationException {
		if (None.isNone(value)) return value;
		Pattern local = pattern == null && exparam != null && exparam.length() >0 ? Pattern.compile(exparam) :pattern; 
		if (local == null) throw new RequisiteRuntimeException("RegExpValidator, pattern not defined!");
		Matcher matcher = local.matcher(value);
		// matches needs the whole value to match, not a part: with "[0-9]+", "12a" fails.
		if (!matcher.matches()) {
			// The message carries exparam only when the expression came from it.
			String message = pattern == null ?
							messagePlugin.getMessage(getId(), title, exparam):
							messagePlugin.getMessage(getId(), title);				
			throw new ValidationException(message);
		}
		return value;
	}
}
