/*
 * Accepts a non-empty value only if the base class isNumber accepts it and its stripped form is
 * thirteen digits whose last digit equals a check digit built from the first twelve; otherwise it
 * throws ValidationException with the message for this id and title.
 */
package requisite.validator.impl;

import java.util.Map;

import requisite.exception.ValidationException;
import requisite.message.MessageIF;
import requisite.util.None;
import requisite.validator.AbstractValidator;

public class LsnValidator extends AbstractValidator {

	public LsnValidator(String id, Map option, MessageIF messagePlugin) {
		super(id, option, messagePlugin);
	}

	public String validate(String value, String title, String exparam) throws ValidationException {
		if (None.isNone(value)) return value;
		if (!validate(value)) {
			String message = messagePlugin.getMessage(getId(), title);
			throw new ValidationException(message);
		}
		return value;
	}



	private boolean validate(String value) {
		if (!isNumber(value)) return false;
		char[] c = strip(value).toCharArray();
		if (c.length != 13) return false;
		int sum = 0;
		for (int i = 0 ; i <12 ; i++) {
			// Weights alternate 1 at even and 2 at odd positions.
			sum+= getInt(c[i])*((i%2)+1);
		}
		// Example: sum 37 gives 10-7=3; sum 40 gives 10, which the next line folds to 0.
		int x = 10 - (sum % 10);
		x = x >= 10 ? x-10 : x;
		return (getInt(c[12]) == x);
	}

	private static int getInt(char c) throws NumberFormatException{
		int x = c - 0x30;
		if (x >= 0 && 9>=x) {
			return x;
		} else {
			throw new NumberFormatException(c+"is not number");
		}
	}



}
