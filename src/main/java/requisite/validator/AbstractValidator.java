/*
 * Base class for validators: the three-argument constructor stores the id, option map and message
 * plugin that subclasses use for settings and error messages, while validate is left to each
 * subclass. Shared static helpers test for an all-digit string and remove whitespace or
 * punctuation with precompiled patterns.
 */
package requisite.validator;

import java.util.Map;
import java.util.regex.Pattern;

import requisite.exception.ValidationException;
import requisite.message.MessageIF;

public abstract class AbstractValidator implements ValidatorIF {

    private Map option = null;
    private String id = null;

    protected MessageIF messagePlugin = null;

    /**
     * no implementation.
     */
    protected AbstractValidator() {
    }

    public AbstractValidator(String id, Map option, MessageIF messagePlugin) {

        this.option = option;
        this.id = id;
        this.messagePlugin = messagePlugin;
    }

    public String getId() {
        return id;
    }

    public abstract String validate(String invalue, String error, String execOption) throws ValidationException;

    public String getOption(String key) {
        // Values are cast to String, so options read this way must be stored as strings.
        return (String) option.get(key);
    }

    public String toString() {
        return new StringBuffer().append(id).append(":").append(getClass().getName()).toString();
    }

    /**
     * true if value consists of digits only, or is null or empty
     */
    public static boolean isNumber(String value) {

        // Empty input counts as a number so optional fields pass; matches needs the whole string,
        // so '12 34' or '-1' fail.
        if (value == null || value.length() == 0) {
            return true;
        }

        return value.matches("\\d+");
    }

    /**
     * \p{Punct} covers ASCII punctuation only; strip removes punctuation and whitespace together.
     */
    protected static Pattern strip = Pattern.compile("\\p{Punct}|\\s");
    protected static Pattern white = Pattern.compile("\\s");
    protected static Pattern special = Pattern.compile("\\p{Punct}");

    public static String stripWhite(String value) {

        return strip(value, white);
    }

    public static String stripSpeical(String value) {
        return strip(value, special);
    }

    public static String strip(String value) {
        return strip(value, strip);
    }

    public static String strip(String value, Pattern pattern) {

        if (value == null || value.length() == 0) {
            return value;
        }
        return pattern.matcher(value).replaceAll("");
    }
}
