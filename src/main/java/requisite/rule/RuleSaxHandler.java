/*
 * Fills a caller-supplied map while a rule file is parsed. It tracks the open element path and
 * records form and input attributes. From each input's text it builds a Rule. When a form closes,
 * its list of input rules is stored under the form id, and an id already in the map is rejected.
 * The ids added are collected per document and reset in startDocument, so RuleMapper reuses one
 * instance across files.
 */
package requisite.rule;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class RuleSaxHandler extends DefaultHandler {

	/**
	 * Slash-joined names of the open elements, e.g. "/requisite/form/input".
	 */
	private StringBuffer path = new StringBuffer();
	private Locator locator;

	/**
	 * Name of the most recently started element; an input Rule is built only when the closing tag
	 * matches it.
	 */
	private String nodeName;
	/**
	 * Text gathered since the last end tag; cleared after every end tag.
	 */
	private StringBuffer nodeValue;

	private final Map ruleMap;
	private final String grule;

	private String ruleId;
	private String formRuleId;
	private String inputRuleId;
	private String formId;
	private String method;
	private String inputName;
	private String inputTitle;
	private String parent;

	private List formRuleList;
	private List fileRuleIdList;

	public RuleSaxHandler(Map ruleMap, String grule) {
		super();
		this.grule = grule;
		this.ruleMap = ruleMap;
	}

	public void setDocumentLocator(Locator locator) {
		this.locator = locator;
	}

	public void startDocument() throws SAXException {
		fileRuleIdList = new LinkedList();
	}

	public void startElement(String namespaceURI, String localName,
			String qName, Attributes attrs) throws SAXException {

		path.append("/").append(qName);

		if ("/requisite".equals(path.toString())) {
			// root element: nothing to record
		} else if ("/requisite/form".equals(path.toString())) {

			this.ruleId = attrs.getValue("ruleId");
			this.formId = attrs.getValue("id");
			this.method = attrs.getValue("method");

			// Form and input ids depend on ruleId and method, so inputs must come inside their
			// form.
			this.formRuleId = RuleMapper.makeFormRuleId(ruleId, method);

			this.formRuleList = new LinkedList();

		} else if ("/requisite/form/input".equals(path.toString())) {

			this.inputName = attrs.getValue("name");
			this.parent = attrs.getValue("parent");
			this.inputTitle = attrs.getValue("title");

			this.inputRuleId = RuleMapper.makeInputRuleId(ruleId, method, inputName,
					parent);
		}

		this.nodeName = qName;
	}

	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		// An input without any character data produces no Rule; other text is trimmed and parsed
		// as validators.
		if (nodeName.equals(qName)) {
			if (nodeValue != null) {
				String value = nodeValue.toString().trim();
				if ("/requisite/form/input".equals(path.toString())) {
					Rule inputRule = new Rule(formId, method, grule, inputName,
							inputTitle, parent, value);
					ruleMap.put(inputRuleId, inputRule);
					this.formRuleList.add(inputRule);
					fileRuleIdList.add(inputRuleId);
				}
			}
		}
		// The map may already hold forms from earlier in this parse or from earlier files, so a
		// repeat id fails the whole parse with its location.
		if ("/requisite/form".equals(path.toString())) {
			if (ruleMap.containsKey(formRuleId)) {
				StringBuffer sb = new StringBuffer();
				sb.append("requsite ERROR : form id duplicated : [").append(formRuleId).append("]");
				sb.append(" for ").append(locator.getSystemId()).append("(")
						.append(locator.getLineNumber()).append(" line)");
				throw new SAXParseException(sb.toString(), locator);
			}
			ruleMap.put(formRuleId, formRuleList);
			fileRuleIdList.add(formRuleId);
		}

		this.nodeValue = null;

		// Drops the last "/name" segment, restoring the parent's path.
		path.delete(path.lastIndexOf("/"), path.length());
	}

	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if (length == 0) {
			return;
		}

		String text = new String(ch, start, length);

		if (nodeValue == null) {
			nodeValue = new StringBuffer(text);
		} else {
			nodeValue.append(text);
		}
	}

	public List getFileRuleIdList() {
		return fileRuleIdList;
	}

	/**
	 * DefaultHandler ignores recoverable errors; rethrowing makes validation errors stop the
	 * parse.
	 */
	public void error(SAXParseException e) throws SAXException {
		throw e;
	}
}
