/*
 * Accepts exactly ten digits whose last digit matches a check digit computed from the first nine
 * with the weights below; empty input passes and anything else raises ValidationException.
 */
package requisite.validator.impl;

import java.util.Map;

import requisite.exception.ValidationException;
import requisite.message.MessageIF;
import requisite.util.None;
import requisite.validator.AbstractValidator;

/**
 * japanese corporate serial check class. 法人番号チェッククラス
 * 
 */
public class CsnValidator extends AbstractValidator {

    private static final int[] multiplicand = new int[] { 1, 3, 7, 1, 3, 7, 1, 3, 5 };

    public CsnValidator(String id, Map option, MessageIF messagePlugin) {
        super(id, option, messagePlugin);
    }

    public String validate(String value, String title, String exparam) throws ValidationException {
        if (None.isNone(value)) {
            return value;
        }

        if (!validate(value)) {
            String message = messagePlugin.getMessage(getId(), title);
            throw new ValidationException(message);
        }
        return value;
    }

    private boolean validate(String value) {
        if (!isNumber(value)) {
            return false;
        }
        char[] characters = strip(value).toCharArray();
        int size = multiplicand.length;
        // size + 1 is ten: nine weighted digits plus the check digit.
        if (characters.length != size + 1) {
            return false;
        }

        int sum = 0;
        for (int inx = 0; inx < size; inx++) {
            sum += getInt(characters[inx]) * multiplicand[inx];
        }
        // The ninth digit, weighted 5 in the loop, also adds the tens of its product; the check
        // digit is (10 - total % 10) % 10. Example: '0000000029' gives 10 + 1 = 11, then 10 - 1 =
        // 9, matching the last digit.
        return ((10 - (sum + (getInt(characters[size - 1]) * 5) / 10) % 10) % 10 == getInt(characters[size]));
    }

    private static int getInt(char character) throws NumberFormatException {
        int result = character - 0x30;
        if (0 <= result && 9 >= result) {
            return result;
        }

        throw new NumberFormatException(new StringBuffer(String.valueOf(character)).append("is not number").toString());
    }
}
