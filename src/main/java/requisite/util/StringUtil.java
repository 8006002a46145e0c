/*
 * Two string helpers: replaceAt fills unescaped '@' placeholders with parameters in order, and
 * replaceString substitutes a literal substring without regular expressions.
 */
package requisite.util;

public class StringUtil {
	
	private static final char atChar = '@';
	private static final char escapeChar = '\\';

	/**
	 * replace '@' at given message to parameter String, unless escaped with
	 * '\\'. 
	 */
	public static final String replaceAt(String message, String[] parameters) {
		if (None.isNone(message) || message.indexOf(atChar) == -1) {
			return message;
		}
		if (None.isNone(parameters)) {
			return message;
		}

		StringBuffer buffer = new StringBuffer();
		int position = -1;
		int index = 0;
		int trail = 0;

		// Example: 'a@b\@c@' with {X, Y} gives 'aXb@cY': the escaped '@' stays and its backslash
		// is dropped.
		while ((position = message.indexOf(atChar, position + 1)) != -1) {
			if (position == 0 || message.charAt(position - 1) != escapeChar) {

				if (position != 0) {
					buffer.append(message.substring(trail, position));
				}
				buffer.append(parameters[index++]);
				trail = position + 1;

				// Once the parameters run out the loop stops, and any later '@' is copied
				// unchanged.
				if (index >= parameters.length) {
					break;
				}
			} else {
				buffer.append(message.substring(trail, position - 1));
				trail = position;
			}
		}

		if (trail < message.length()) {
			buffer.append(message.substring(trail));
		}

		return buffer.toString();
	}

	/**
	 * replace every occurrence of strSearch in strTarget with strReplace
	 */
	public static String replaceString(String strTarget, String strSearch, String strReplace) {
		// An empty search string would match at index 0 forever, so the target is returned as is.
		if (strSearch.length() == 0) {
			return strTarget;
		}
		String strCheck = strTarget;
		StringBuffer strBuf = new StringBuffer();
		while (strCheck.length() != 0) {
			int begin = strCheck.indexOf(strSearch);
			if (begin == -1) {
				strBuf.append(strCheck);
				break;
			} else {
				int end = begin + strSearch.length();
				strBuf.append(strCheck.substring(0, begin));
				strBuf.append(strReplace);
				// Scanning resumes after the inserted text, so a replacement containing the search
				// string is not replaced again.
				strCheck = strCheck.substring(end);
			}
		}
		return strBuf.toString();
	}

}
