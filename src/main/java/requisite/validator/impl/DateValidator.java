/*
 * Accepts an eight-digit year, month and day value, keeping month lengths and the leap-year rule,
 * and returns the input unchanged; every failure reports the same message.
 */
package requisite.validator.impl;

import java.util.Map;

import requisite.exception.ValidationException;
import requisite.message.MessageIF;
import requisite.util.None;
import requisite.validator.AbstractValidator;

/**
 * checks a yyyyMMdd date, punctuation allowed between the parts
 */
public class DateValidator extends AbstractValidator {

	private final int[] aDaysInMonth =
		new int[] {
			31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31
		};

	public DateValidator(String id, Map option, MessageIF messagePlugin) {
		super(id, option, messagePlugin);
	}

	public String validate(String value, String title, String exparam) throws ValidationException {

		if (None.isNone(value)) {
			return value;
		}
		// Punctuation is removed only from values longer than eight characters, so a ten-character
		// yyyy/MM/dd value loses its slashes while an eight-character one keeps them and fails
		// parsing.
		String hold = (value.length() > 8) ? value.replaceAll("\\p{Punct}", "") : value;
		if (hold.length() != 8) {
			throw new ValidationException(getMessage(title));
		}
		try {
			int year = Integer.parseInt(hold.substring(0, 4));
			int month = Integer.parseInt(hold.substring(4, 6));
			int day = Integer.parseInt(hold.substring(6, 8));
			// A month outside 1..12 already fails on the array index here; the catch below turns
			// that into a ValidationException.
			int daysinMonth = (month != 2) ? aDaysInMonth[month - 1] : (year % 4 == 0 && year % 100 != 0 || year % 400 == 0) ? 29 : 28; // leap year
			if (month > 12 || month < 1 || day < 1 || day > daysinMonth) {
				throw new ValidationException(getMessage(title));
			}
		} catch (Exception e) {
			throw new ValidationException(getMessage(title));
		}
		return value;
	}

	private String getMessage(String title) {

		return messagePlugin.getMessage(getId(), title);
	}
}
