/*
 * Accepts a non-empty value only if the base class isNumber accepts it and its stripped form has
 * one more digit than the weight table, the last being a check digit over the others; failures
 * throw ValidationException with the message for this id and title.
 */
package requisite.validator.impl;

import java.util.Map;

import requisite.exception.ValidationException;
import requisite.message.MessageIF;
import requisite.util.None;
import requisite.validator.AbstractValidator;

public class PsnValidator extends AbstractValidator {
	/**
	 * Weights for the first twelve digits in order; its length also fixes the expected digit count
	 * at thirteen.
	 */
	private static final int[] psnMultiplicand = { 2, 3, 4, 5, 6, 7, 8, 9, 2, 3, 4,
			5 };

	public PsnValidator(String id, Map option, MessageIF messagePlugin) {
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
		int psnM = psnMultiplicand.length;
		if (c.length != psnM + 1) return false;

		int sum = 0;		
		for (int i = 0; i < psnM; i++) {			
			sum += getInt(c[i]) * psnMultiplicand[i];
		}

		// Example: remainder 8 gives 11-8=3, so the last digit must be 3; remainder 0 gives 11 and
		// remainder 1 gives 10, which %10 folds to 1 and 0.
		return ((11 - (sum % 11)) % 10 == getInt(c[psnM]));
	}

	private static int getInt(char c) throws NumberFormatException {
		int x = c - 0x30;
		if (x >= 0 && 9 >= x) {
			return x;
		} else {
			throw new NumberFormatException(c + "is not number");
		}
		
	}
}
