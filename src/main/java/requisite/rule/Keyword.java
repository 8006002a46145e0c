/*
 * Holds one validator keyword as an id plus an optional parameter. Equality and hashing use only
 * the id, so two keywords that differ only in their parameter count as the same entry in the lists
 * that Rule keeps.
 */
package requisite.rule;

public class Keyword {

    protected final String validatorId;
    protected final String validatorParam;

    protected Keyword(String validatorId, String validatorParam) {
        this.validatorId = validatorId;
        this.validatorParam = validatorParam;
    }

    public String getValidatorId() {
        return validatorId;
    }

    public String getValidatorParam() {
        return validatorParam;
    }

    /**
     * Only validatorId feeds the hash, which matches equals; "length=5" and "length=9" hash alike.
     */
    public int hashCode() {
        int PRIME = 31;
        int result = 1;
        result = PRIME * result
                + ((validatorId == null) ? 0 : validatorId.hashCode());
        return result;
    }

    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        final Keyword other = (Keyword) obj;
        if (validatorId == null) {
            if (other.validatorId != null)
                return false;
        } else if (!validatorId.equals(other.validatorId))
            return false;
        return true;
    }

    /**
     * Prints "id", or "id=param" when the param is non-empty, so "required" with param "" prints
     * as "required".
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(validatorId);
        if (validatorParam != null && validatorParam.length() > 0) {
            sb.append("=").append(validatorParam);
        }
        return sb.toString();
    }
}
