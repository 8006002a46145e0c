/*
 * Rejects a missing value and returns the accepted value, trimmed if the "auto-trim" option is
 * set. With "ignore-white-space", a value made only of whitespace also counts as missing.
 */
package requisite.validator.impl;

import java.util.Map;

import requisite.exception.ValidationException;
import requisite.message.MessageIF;
import requisite.util.Cast;
import requisite.util.None;
import requisite.validator.AbstractValidator;

public class RequiredValidator extends AbstractValidator {
	private final boolean ignoreWhiteSpace;
	private final boolean autoTrim;
	
	public RequiredValidator(String id, Map option, MessageIF messagePlugin){
		super(id, option, messagePlugin);
		this.ignoreWhiteSpace = new Cast(option.get("ignore-white-space")).cboolean();
		this.autoTrim = new Cast(option.get("auto-trim")).cboolean();
	}

	public String validate(String value, String title, String exparam) throws ValidationException {
		boolean flag = true;
		if (None.isNone(value)) {
			flag = false;
		}
		// flag is tested first, so trim is not reached for a value isNone already rejected;
		// example: "  " fails here with ignore-white-space set.
		if (flag && this.ignoreWhiteSpace && value.trim().length() == 0) {
			flag = false;
		}
		if (!flag) {
			String message = messagePlugin.getMessage(getId(), title);			
			throw new ValidationException(message);
		}
		// Trimming only shapes the returned value; the check above has already passed.
		return this.autoTrim ? value.trim() : value;

	}

}
