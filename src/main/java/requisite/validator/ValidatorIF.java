package requisite.validator;

import requisite.exception.ValidationException;

/**
 * Implementations signal a failed check with ValidationException and may return a corrected value
 * in place of the input.
 */
public interface ValidatorIF {

    /**
     * @param invalue target for validation
     * @param error title used in the error message
     * @param execOption additional parameter for the validator
     * @return the validated value
     */
    public String validate(String invalue, String error, String execOption) throws ValidationException;
}
