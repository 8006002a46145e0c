/*
 * Holds one field's failure details. Form id, input name and value are fixed at construction,
 * while the message list grows through addMessage and addMessages.
 */
package requisite.exception;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class RuleValidationExceptionInfo {

	private List messages = new LinkedList();
	private final String formid;
	private final String inputName;
	private final String inputValue;

	public RuleValidationExceptionInfo(String formid, String inputName, String inputValue) {
		this.formid = formid;
		this.inputName = inputName;
		this.inputValue = inputValue;
	}

	/**
	 * Returns the live list, which RuleValidationException appends to when it merges entries.
	 */
	public List getMessages() {
		return messages;
	}

	public void addMessage(String message) {
		this.messages.add(message);
	}

	public void addMessages(List messages) {
		this.messages.addAll(messages);
	}

	public String getFormid() {
		return formid;
	}

	public String getInputName() {
		return inputName;
	}

	public String getInputValue() {
		return inputValue;
	}

	/**
	 * Formats as "formid=[f], inputName=[n], inputValue=[v] : m1, m2", with no separator after the
	 * last message.
	 */
	public String toString() {

		StringBuffer sb = new StringBuffer();
		sb.append("formid=[").append(formid);
		sb.append("], inputName=[").append(inputName);
		sb.append("], inputValue=[").append(inputValue);
		sb.append("] : ");

		Iterator i = messages.iterator();
		while (i.hasNext()) {
			sb.append(i.next());
			if (i.hasNext()) {
				sb.append(", ");
			}
		}
		return sb.toString();
	}
}
