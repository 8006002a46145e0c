/*
 * Turns the SAX events of requisite.xml into a RequisiteConfig. The element nesting is kept as a
 * slash-joined path, and every decision compares that path to an absolute element path. Attributes
 * are read when an element opens and text when it closes. Each validator or plugin is built on its
 * closing tag from the class name and options gathered in between. Build failures become
 * SAXParseException carrying the locator, so the caller can report line and column. Read getConfig
 * only after parsing returns.
 */
package requisite.core;

import java.util.LinkedHashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

import requisite.exception.RequisiteException;

/**
 * requisite.xml sax handler 
 */
public class RequisiteSaxHandler extends DefaultHandler {
    /**
     * Names of the open elements, e.g. "/requisite/validators/validator/option" inside an option;
     * it must grow and shrink in step with start and end events.
     */
    private StringBuffer path = new StringBuffer();
    private RequisiteConfig config = new RequisiteConfig();
    private String currentNodeName;
    private StringBuffer currentNodeValue;
    /**
     * Supplied by the parser before parsing; used only to give position to wrapped build failures.
     */
    private Locator loc;

    /**
     * Scratch state between a validator's or plugin's start and end tags; each option map is
     * created on its parent's start tag, which always precedes the option children.
     */
    private String validatorOptionId;
    private String validatorId;
    private String validatorClassName;
    private Map validatorClassConfig;
    private String messageClassName;
    private Map messageClassConfig;
    private String elogClassName;
    private Map elogClassConfig;
    private String vlogClassName;
    private Map vlogClassConfig;

    public RequisiteSaxHandler() {
        super();
    }

    public void setDocumentLocator(Locator locator) {
        this.loc = locator;
    }

    public void startElement(String namespaceURI, String localName, String qName, Attributes attrs)
                    throws SAXException {
        path.append("/").append(qName);
        if (!"/requisite".equals(path.toString())) {
            if ("/requisite/validators/validator".equals(path.toString())) {
                validatorId = attrs.getValue("id");
                validatorClassName = attrs.getValue("class");
                validatorClassConfig = new LinkedHashMap();
            } else if ("/requisite/validators/validator/option".equals(path.toString())) {
                validatorOptionId = attrs.getValue("id");
                // The value attribute is stored now; if the option also has text, endElement
                // overwrites it with the trimmed text, so text wins.
                validatorClassConfig.put(validatorOptionId, attrs.getValue("value"));
            } else if ("/requisite/message-plugin".equals(path.toString())) {
                messageClassName = attrs.getValue("class");
                messageClassConfig = new LinkedHashMap();
            } else if ("/requisite/message-plugin/option".equals(path.toString())) {
                messageClassConfig.put(attrs.getValue("id"), attrs.getValue("value"));
            } else if ("/requisite/validation-logger-plugin".equals(path.toString())) {
                vlogClassName = attrs.getValue("class");
                vlogClassConfig = new LinkedHashMap();
            } else if ("/requisite/validation-logger-plugin/option".equals(path.toString())) {
                vlogClassConfig.put(attrs.getValue("id"), attrs.getValue("value"));
            } else if ("/requisite/err-logger-plugin".equals(path.toString())) {
                elogClassName = attrs.getValue("class");
                elogClassConfig = new LinkedHashMap();
            } else if ("/requisite/err-logger-plugin/option".equals(path.toString())) {
                elogClassConfig.put(attrs.getValue("id"), attrs.getValue("value"));
            }
        }
        currentNodeName = qName;
    }

    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
        // Text is applied only when the closing element is the last one opened, that is, a leaf; a
        // parent never matches unless a child shares its name.
        if (currentNodeName.equals(qName)) {
            if (currentNodeValue != null) {
                // The buffer holds everything since the previous end tag, including whitespace
                // before this start tag, so trimming leaves just the element's text.
                String value = currentNodeValue.toString().trim();
                if ("/requisite/rule-directory".equals(path.toString())) {
                    config.setRuleDirectory(value);
                } else if ("/requisite/global-rule".equals(path.toString())) {
                    config.setGRule(value);
                } else if ("/requisite/validators/validator/option".equals(path.toString())) {
                    validatorClassConfig.put(validatorOptionId, value);
                    validatorOptionId = null;
                }
            }
        }

        // Validators are built here, so the message-plugin element must close earlier in the file
        // for them to receive it.
        if ("/requisite/validators/validator".equals(path.toString())) {
            try {
                config.addValidator(validatorId, validatorClassName, validatorClassConfig);
            } catch (RequisiteException e) {
                throw new SAXParseException("requisite parsing failed", this.loc, e);
            }
            validatorId = null;
            validatorClassName = null;
            validatorClassConfig = null;
        } else if ("/requisite/message-plugin".equals(path.toString())) {
            try {
                config.setMessagePlugin(messageClassName, messageClassConfig);
                messageClassName = null;
                messageClassConfig = null;
            } catch (RequisiteException e) {
                throw new SAXParseException("requisite parsing failed", this.loc, e);
            }
        } else if ("/requisite/validation-logger-plugin".equals(path.toString())) {
            try {
                config.setValidationLogger(vlogClassName, vlogClassConfig);
                vlogClassName = null;
                vlogClassConfig = null;
            } catch (RequisiteException e) {
                throw new SAXParseException("requisite parsing failed", this.loc, e);
            }
        } else if ("/requisite/err-logger-plugin".equals(path.toString())) {
            try {
                config.setErrLogger(elogClassName, elogClassConfig);
                elogClassName = null;
                elogClassConfig = null;
            } catch (RequisiteException e) {
                throw new SAXParseException("requisite parsing failed", this.loc, e);
            }
        }

        // Cleared on every end tag so text never carries into the next element; then the last
        // segment is dropped, e.g. "/requisite/global-rule" becomes "/requisite".
        currentNodeValue = null;
        path.delete(path.lastIndexOf("/"), path.length());
    }

    public void characters(char[] ch, int start, int length) throws SAXException {
        if (length == 0) {
            return;
        }
        String text = new String(ch, start, length);
        if (currentNodeValue == null) {
            currentNodeValue = new StringBuffer(text);
        } else {
            currentNodeValue.append(text);
        }
    }

    public RequisiteConfig getConfig() {
        return config;
    }

    /**
     * DefaultHandler ignores recoverable errors; rethrowing makes DTD validation failures abort
     * the parse.
     */
    public void error(SAXParseException e) throws SAXException {
        throw e;
    }
}
