/*
 * Detects leading, trailing or surrounding whitespace in a non-empty value, as chosen by the
 * "trim" option. On a difference it throws when "throw-error" is set, or returns the trimmed form
 * when "auto-correct" is set; otherwise the value comes back as given.
 */
package requisite.validator.impl;

import java.util.Map;
import java.util.regex.Pattern;

import requisite.exception.ValidationException;
import requisite.message.MessageIF;
import requisite.util.Cast;
import requisite.util.None;
import requisite.validator.AbstractValidator;

public class TrimValidator extends AbstractValidator {
	private final boolean autoCorrect;
	private final boolean throwError;
	/**
	 * Index 0 is left only, 1 right only, 2 both sides; each branch below sets exactly one true.
	 */
	private final boolean[] which;
	private static Pattern left = Pattern.compile("^\\s+");
	private static Pattern right = Pattern.compile("\\s+$");
	
	public TrimValidator(String id, Map option, MessageIF messagePlugin) {
		super(id, option, messagePlugin);
		autoCorrect = new Cast(option.get("auto-correct")).cboolean();
		throwError = new Cast(option.get("throw-error")).cboolean();
		String o = (String) option.get("trim");

		// Matched case-insensitively; missing, empty or unrecognized text selects both sides.
		if (o == null || o.length() == 0){
			which = new boolean[] {false, false, true};
		}else if (o.toLowerCase().equals("left")) {
			which = new boolean[] {true, false, false};
		}else if  (o.toLowerCase().equals("right")) {
			which =  new boolean[] { false, true, false };
		}else {
			which =  new boolean[] { false, false, true };
		}		
	}

	public String validate(String value, String title, String exparam)
			throws ValidationException {
		if (None.isNone(value))
			return value;
		String comp;
		if (which[0]) {
			comp = left.matcher(value).replaceAll("");
		} else if (which[1]) {
			comp = right.matcher(value).replaceAll("");
		} else {
			// Both-sides mode uses String.trim, which drops every char up to space, while the
			// one-sided modes drop only what the regex \s matches.
			comp = value.trim();
		}
		
		// throw-error is tested before auto-correct, so it wins when both are set.
		if (!value.equals(comp)) {
			if (throwError) {
				String mid;
				// One-sided modes add ".left" or ".right" to the message id; " a" in left mode
				// looks up id plus ".left" with the title and the untrimmed value.
				if (which[0]) {
					mid = getId() + ".left";
				} else if (which[1]) {
					mid = getId() + ".right";
				} else {
					mid = getId();
				}
				String message = messagePlugin.getMessage(mid, title, value);

				throw new ValidationException(message);
			}else if (autoCorrect) {				
				return comp;
			}
		}
		
		return value;
	}

}
