package requisite.util;

/**
 * null or empty check
 */
public class None {

	/**
	 * true if value is null or "", blanks are not none
	 */
	public static boolean isNone(String value) {
		return value == null || value.length() == 0;
	}

	/**
	 * true if values is null or has no element
	 */
	public static boolean isNone(Object[] values) {
		return values == null || values.length == 0;
	}
}
