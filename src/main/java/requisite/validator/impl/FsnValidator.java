/*
 * Accepts exactly thirteen digits that pass three checks in turn: the two digits at indexes 7 and
 * 8 form an even number, the digit at index 11 is between 6 and 9, and the last digit equals a
 * modulus-11 check digit over the first twelve with the weights below. Empty input passes
 * unchanged and anything else raises ValidationException.
 */
package requisite.validator.impl;

import java.util.Map;

import requisite.exception.ValidationException;
import requisite.message.MessageIF;
import requisite.util.None;
import requisite.validator.AbstractValidator;

/**
 * japanese financial serailnumber class. 金融機関番号チェッククラス
 * 
 */
public class FsnValidator extends AbstractValidator {

    private static final int[] multiplicand = new int[] { 2, 3, 4, 5, 6, 7, 8, 9, 2, 3, 4, 5 };

    public FsnValidator(String id, Map option, MessageIF messagePlugin) {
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
        if (characters.length != size + 1) {
            return false;
        }
        // check business Code
        if (((getInt(characters[7]) * 10) + getInt(characters[8])) % 2 != 0) {
            return false;
        }
        // check kind Code
        if (getInt(characters[11]) < 6 || getInt(characters[11]) > 9) {
            return false;
        }
        // calculate check digit
        int sum = 0;
        for (int inx = 0; inx < size; inx++) {
            sum += getInt(characters[inx]) * multiplicand[inx];
        }
        // r = 11 - sum % 11 lies in 1..11; the steps below subtract 10 when r is 10 or more, add 2
        // and wrap again. Example: sum % 11 of 0 gives 11, then 1, then 3; of 2 gives 9, then 11,
        // then 1.
        sum = 11 - (sum % 11);
        sum = (sum >= 10) ? sum - 10 : sum;
        sum += 2;
        sum = (sum >= 10) ? sum - 10 : sum;

        if (sum == getInt(characters[12])) {
            return true;
        }

        return false;
    }

    private static int getInt(char character) throws NumberFormatException {
        int result = character - 0x30;
        if (0 <= result && 9 >= result) {
            return result;
        }
        throw new NumberFormatException(new StringBuffer(String.valueOf(character)).append("is not number").toString());
    }
}
