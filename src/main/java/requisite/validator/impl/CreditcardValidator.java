/*
 * Validates a card number with the Luhn check digit test; empty input passes unchanged and a
 * failing number raises ValidationException with the message for this validator's id.
 */
package requisite.validator.impl;

import java.util.Map;

import requisite.exception.ValidationException;
import requisite.message.MessageIF;
import requisite.util.None;
import requisite.validator.AbstractValidator;

public class CreditcardValidator extends AbstractValidator {

    public CreditcardValidator(String id, Map option, MessageIF messagePlugin) {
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

    /**
     * Luhn check digit test
     */
    private static boolean validate(String value) {
        // isNumber already demands digits only, so separators such as spaces or hyphens fail here
        // and strip below has nothing to remove.
        if (!isNumber(value)) {
            return false;
        }

        char[] characters = strip(value).toCharArray();
        int size = characters.length;
        if (size > 19) {
            return false;
        }
        int sum = 0, mul = 1, tproduct = 0;
        // From the rightmost digit, weights alternate 1 and 2; a product of 10 or more adds its
        // digit sum, e.g. 16 adds 7. Example: '18' gives 8 + 2 = 10, so it passes.
        for (int idx = size; idx > 0; idx--) {
            tproduct = getInt(characters[idx - 1]) * mul;
            sum += (tproduct >= 10) ? (tproduct % 10 + 1) : tproduct;
            mul = (mul == 1) ? ++mul : --mul;
        }
        return (sum % 10 == 0);
    }

    private static int getInt(char character) throws NumberFormatException {
        int result = character - 0x30;
        if (0 <= result && 9 >= result) {
            return result;
        }
        throw new NumberFormatException(new StringBuffer(String.valueOf(character)).append("is not number").toString());
    }
}
