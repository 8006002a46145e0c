/*
 * Gathers validation failures into one unchecked exception, with one entry per form field keyed by
 * form id and input name. An added info either becomes a new entry or, when its key is already
 * present, has its messages appended to the existing entry. The first info object stored for a key
 * is the one kept and mutated by later merges. Entries keep insertion order, and getMessage,
 * toString and the message array all report them in that order.
 */
package requisite.exception;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class RuleValidationException extends RuntimeException {

	private static final long serialVersionUID = -6905345904402762388L;

	/**
	 * Keys come from getKey as "formid.inputName"; a null part appears as the text "null".
	 */
	private Map infos = new LinkedHashMap();

	/**
	 * Only the message of the given exception is kept; that exception is not attached as the
	 * cause.
	 */
	public RuleValidationException(ValidationException ex, String formid, String inputName, String inputValue) {

		RuleValidationExceptionInfo info = new RuleValidationExceptionInfo(formid, inputName, inputValue);
		info.addMessage(ex.getMessage());
		addExceptionInfo(info);

	}

	public RuleValidationException(RuleValidationExceptionInfo info) {
		addExceptionInfo(info);
	}

	public RuleValidationException addExceptionInfo(RuleValidationExceptionInfo info) {

		String key = getKey(info);
		RuleValidationExceptionInfo ex = (RuleValidationExceptionInfo) infos.get(key);
		if (ex == null) {
			infos.put(key, info);
		} else {
			ex.addMessages(info.getMessages());
		}

		return this;
	}

	public RuleValidationException addExceptionInfo(RuleValidationException ex) {

		// Merging another exception reuses the single-info merge, so infos with matching keys
		// combine their message lists.
		Map exinfos = ex.getRuleValidationExceptionInfos();
		if (exinfos == null || exinfos.isEmpty()) {
			return this;
		}

		Iterator i = exinfos.keySet().iterator();
		while (i.hasNext()) {
			String key = (String) i.next();
			RuleValidationExceptionInfo info = (RuleValidationExceptionInfo) exinfos.get(key);
			this.addExceptionInfo(info);
		}

		return this;
	}

	/**
	 * Returns the live map, so changes made through it change this exception.
	 */
	public Map getRuleValidationExceptionInfos() {
		return infos;
	}

	public String[] getRuleValidationExceptionMessages() {
		List result = new LinkedList();

		if (infos == null || infos.isEmpty()) {
			return new String[0];
		}

		Iterator i = infos.keySet().iterator();
		while (i.hasNext()) {
			String key = (String) i.next();
			RuleValidationExceptionInfo info = (RuleValidationExceptionInfo) infos.get(key);
			result.addAll(info.getMessages());
		}
		return (String[]) result.toArray(new String[result.size()]);
	}

	/**
	 * Joins every message with newlines and adds none at the end: infos A=[x, y] and B=[z] give
	 * "x\ny\nz".
	 */
	public String getMessage() {
		StringBuffer sb = new StringBuffer();
		Iterator i = infos.keySet().iterator();
		while (i.hasNext()) {
			String key = (String) i.next();
			RuleValidationExceptionInfo info = (RuleValidationExceptionInfo) infos.get(key);
			Iterator ii = info.getMessages().iterator();
			while (ii.hasNext()) {
				sb.append(ii.next());
				if (ii.hasNext() || i.hasNext()) {
					sb.append("\n");
				}
			}
		}
		return sb.toString();
	}

	public String toString() {
		StringBuffer sb = new StringBuffer().append(this.getClass().getName()).append(":");
		Iterator i = infos.keySet().iterator();
		while (i.hasNext()) {
			String key = (String) i.next();
			RuleValidationExceptionInfo info = (RuleValidationExceptionInfo) infos.get(key);
			sb.append(info.toString());
			if (i.hasNext()) {
				sb.append("\n");
			}
		}
		return sb.toString();
	}

	private String getKey(RuleValidationExceptionInfo info) {
		return new StringBuffer().append(info.getFormid()).append(".").append(info.getInputName()).toString();
	}
}
