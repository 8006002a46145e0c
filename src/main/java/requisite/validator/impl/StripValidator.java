/*
 * Removes every match of a pattern from a non-empty value and returns the result, never throwing.
 * The pattern comes from the "strip" option, else from exparam, else from the base class strip.
 */
package requisite.validator.impl;

import java.util.Map;
import java.util.regex.Pattern;

import requisite.exception.ValidationException;
import requisite.message.MessageIF;
import requisite.util.None;
import requisite.validator.AbstractValidator;

public class StripValidator extends AbstractValidator {
	private final Pattern pattern;
	
	public StripValidator(String id, Map option, MessageIF messagePlugin) {
		super(id, option, messagePlugin);
		String exp = (String) option.get("strip");
		this.pattern = exp == null || exp.length() == 0 ? null : Pattern.compile(exp);
	}

	public String validate(String value, String title, String exparam) throws ValidationException {
		if (None.isNone(value)) return value; 
		Pattern local = pattern == null && exparam != null && exparam.length() >0 ? Pattern.compile(exparam) :pattern;
		// Example: with pattern "-", "12-34" comes back as "1234".
		if(local ==null) local = strip;
		 return local.matcher(value).replaceAll("");
	}
}
