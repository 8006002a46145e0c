/*
 * Rejects a download path that is absolute or climbs upward with a '..' segment, returning any
 * other value unchanged.
 */
package requisite.validator.impl;

import java.io.File;
import java.util.Map;

import requisite.exception.ValidationException;
import requisite.message.MessageIF;
import requisite.util.None;
import requisite.validator.AbstractValidator;

/**
 * 該当クラスはファイルダウンロードのチェック（入力値は".."などの文字が含まれているのか）
 * 
 * 
 */
public class FiledownloadValidator extends AbstractValidator {

	public FiledownloadValidator(String id, Map option, MessageIF messagePlugin) {
		super(id, option, messagePlugin);
	}

	public String validate(String value, String title, String exparam) throws ValidationException {
		if (None.isNone(value)) {
			return value;
		}

		if (leavesBase(value)) {
			throw new ValidationException(messagePlugin.getMessage(getId(), title));
		}

		return value;
	}

	/**
	 * true if the value is an absolute path or has a ".." path segment
	 */
	private static boolean leavesBase(String value) {
		// Leading '/' or '\', a drive-style second character ':' and the platform's own isAbsolute
		// are all checked, so Windows forms are caught on any system.
		if (value.startsWith("/") || value.startsWith("\\") || new File(value).isAbsolute()
				|| (value.length() > 1 && value.charAt(1) == ':')) {
			return true;
		}
		// Both separators split segments and each is trimmed, so 'a\..\b' and 'a/ .. /b' fail
		// while '...' passes.
		String[] segments = value.split("[/\\\\]");
		for (int idx = 0; idx < segments.length; idx++) {
			if ("..".equals(segments[idx].trim())) {
				return true;
			}
		}
		return false;
	}
}
