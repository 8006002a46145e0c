/*
 * Turns comma-separated "id=param" strings into an ordered keyword list for one form input. The
 * global rule string is read first and the input's own validators second. The input's entries can
 * therefore add to the global ones, or cancel them with a leading "!".
 */
package requisite.rule;

import java.util.LinkedList;
import java.util.List;

import requisite.util.None;

public class Rule {

	private final String formId;
	private final String method;
	private final String inputName;
	private final String inputTitle;
	private final String inputParent;

	/**
	 * Insertion-ordered and unique by id; getKeywords hands out this same list.
	 */
	private List keywords = new LinkedList();

	public Rule(String formId, String grule, String inputName, String title,
			String validators) {
		this(formId, null, grule, inputName, title, null, validators);
	}

	public Rule(String formId, String method, String grule, String inputName,
			String title, String parent, String validators) {
		this.inputName = inputName;
		this.inputTitle = title;
		this.formId = formId;
		this.method = method;
		this.inputParent = parent;

		processAddKeyword(grule);
		processAddKeyword(validators);
	}

	public List getKeywords() {
		return keywords;
	}

	public String getInputName() {
		return inputName;
	}

	public String getInputTitle() {
		// Falls back to the input name when None.isNone reports the title as none.
		return None.isNone(inputTitle) ? inputName : inputTitle;
	}

	private void processAddKeyword(String parse) {
		if (None.isNone(parse))
			return;
		String tokens[] = parse.split("\\,");
		for (int idx = 0; idx < tokens.length; idx++) {
			// Example: "required, length=3" gives the tokens "required" and " length=3", which
			// become ("required","") and ("length","3").
			String pair[] = tokens[idx].trim().split("\\=");
			if (None.isNone(pair[0]))
				continue;
			String validatorId = pair[0].trim();
			String validatorParam = (pair.length > 1) ? pair[1].trim() : "";
			addKeyword(validatorId, validatorParam);
		}
	}

	private void addKeyword(String validatorId, String validatorParam) {
		// a leading "!" removes a keyword added earlier (e.g. by the global rule)
		if (validatorId.startsWith("!")) {
			Keyword keyword = new Keyword(validatorId.substring(1), validatorParam);
			// Removal matches by id only, so "!length" drops "length=3" whatever its parameter; a
			// missing id is a no-op.
			keywords.remove(keyword);
		} else {
			Keyword keyword = new Keyword(validatorId, validatorParam);
			// A repeated id keeps the first entry: the global "length=3" followed by the input's
			// "length=5" stays "length=3".
			if (!keywords.contains(keyword)) {
				keywords.add(keyword);
			}
		}
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(this.inputName);
		sb.append("(").append(inputTitle).append(") : ");
		sb.append(keywords);
		return sb.toString();
	}

	public String getFormId() {
		return formId;
	}

	public String getMethod() {
		return method;
	}

	public String getInputParent() {
		return inputParent;
	}
}
