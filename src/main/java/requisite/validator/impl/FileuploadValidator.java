/*
 * Checks the ending of a file name against comma-separated 'allow-exts' or 'deny-exts' options,
 * stored trimmed and lower-cased. A non-empty allow list is used alone and the name must end with
 * one entry; otherwise a non-empty deny list rejects names ending with any entry; with neither,
 * every value passes. The error message receives the extension involved.
 */
package requisite.validator.impl;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import requisite.exception.ValidationException;
import requisite.message.MessageIF;
import requisite.util.None;
import requisite.validator.AbstractValidator;

/**
 * 該当クラスはファイルの拡張子のチェック
 * 
 * 
 */
public class FileuploadValidator extends AbstractValidator {

	private final List allowExts;

	private final List denyExts;

	public FileuploadValidator(String id, Map option, MessageIF messagePlugin) {
		super(id, option, messagePlugin);

		allowExts = convertToList((String) option.get("allow-exts"));

		denyExts = convertToList((String) option.get("deny-exts"));
	}

	public String validate(String value, String title, String exparam) throws ValidationException {

		if (None.isNone(value)) {
			return value;
		}

		if (allowExts != null && !allowExts.isEmpty()) {
			return processAllow(value, title);
		} else if (denyExts != null && !denyExts.isEmpty()) {
			return processDeny(value, title);
		}

		return value;

	}

	private String processDeny(String value, String title) throws ValidationException {

		boolean flag = true;
		Iterator i = denyExts.iterator();
		String ext = "";
		while (i.hasNext()) {
			ext = (String) i.next();
			// The entry is matched as a plain suffix with no dot added, so 'jsp' matches both
			// 'a.jsp' and 'ajsp'.
			if (value.toLowerCase().endsWith(ext)) {
				flag = false;
				break;
			}
		}
		if (!flag) {
			throw new ValidationException(getMessage(title, ext));
		}
		return value;
	}

	private String processAllow(String value, String title) throws ValidationException {

		boolean flag = false;
		Iterator i = allowExts.iterator();
		while (i.hasNext()) {
			String ext = (String) i.next();
			if (value.toLowerCase().endsWith(ext)) {
				flag = true;
				break;
			}
		}

		int index = value.lastIndexOf('.');
		// The message gets the text after the last dot, or 'blank' when there is none or the only
		// dot is first, as in '.htaccess'.
		String ext = (index > 0) ? value.substring(index + 1) : "blank";

		if (!flag) {
			throw new ValidationException(getMessage(title, ext));
		}
		return value;
	}

	private String getMessage(String title, String value) {

		return messagePlugin.getMessage(getId(), title, value);
	}

	/**
	 * comma separated extensions to a lower case list, null if none given
	 */
	private List convertToList(String tags) {
		// Returns null for a missing option; 'JPG, png' becomes [jpg, png].
		if (tags == null || tags.length() == 0) {
			return null;
		}
		List list = new LinkedList();

		String[] tokens = tags.split("\\,");
		for (int idx = 0; idx < tokens.length; idx++) {
			list.add(tokens[idx].trim().toLowerCase());
		}
		return list;
	}

}
