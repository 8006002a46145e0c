/*
 * Accepts every value, null and empty included, and returns it unchanged without reading title or
 * exparam or ever throwing.
 */
package requisite.validator.impl;

import java.util.Map;

import requisite.exception.ValidationException;
import requisite.message.MessageIF;
import requisite.validator.AbstractValidator;

public class NullValidator extends AbstractValidator {
	
	public NullValidator(String id, Map option, MessageIF messagePlugin){
		super(id, option, messagePlugin);
	}

	public String validate(String value, String title, String exparam) throws ValidationException {
		return value;
	}

}
