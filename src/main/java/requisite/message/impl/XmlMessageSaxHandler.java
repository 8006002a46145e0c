/*
 * SAX handler that collects message and title texts into two maps keyed "locale.id". It tracks the
 * element path as a slash string, remembers the current block's locale and the current entry's id,
 * and buffers text until the element ends. Blocks without a locale attribute go under "default". A
 * locale attribute is lowercased and used only when multilingual is on; otherwise the entries in
 * that block are not stored.
 */
package requisite.message.impl;

import java.util.LinkedHashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlMessageSaxHandler extends DefaultHandler{

	private final boolean multilingual;

	private StringBuffer path = new StringBuffer();
	private Map message = new LinkedHashMap();
	private Map title = new LinkedHashMap();
	
	private String nodeName;
	private StringBuffer nodeValue;
	
	private String mlocale;
	private String mid;
	
	private String tlocale;
	private String tid;
	

	public XmlMessageSaxHandler(boolean multilingual){
		this.multilingual = multilingual;
	}
	
	public void setDocumentLocator(Locator locator){
		//do nothing
	}
	
	public void startElement(String namespaceURI, String localName, String qName, Attributes attrs) throws SAXException {
		
		// The path grows by one segment per start tag, and endElement removes it again, turning
		// "/requisite/messages/message" back into "/requisite/messages".
		path.append("/").append(qName);
		
		if("/requisite".equals(path.toString())){
			//do nothing
		}else if("/requisite/messages".equals(path.toString())){
			if(attrs.getValue("locale")==null){
				mlocale = "default";
			}else{
				if(multilingual)
					mlocale = attrs.getValue("locale").toLowerCase();
			}
			
		}else if("/requisite/messages/message".equals(path.toString())){
			mid = attrs.getValue("id");
		}else if("/requisite/titles".equals(path.toString())){
			if(attrs.getValue("locale")==null){
				tlocale= "default";
			}else{
				if(multilingual)
					tlocale = attrs.getValue("locale").toLowerCase();
			}
		}else if("/requisite/titles/title".equals(path.toString())){
			tid = attrs.getValue("id");
		}
		
		nodeName = qName;
	}
	
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		
		// Equal names mean no child element started since this one opened, so only leaf elements
		// store their trimmed text.
		if(nodeName.equals(qName)){ // characters(char[] ch, int start, int length) 에 의한 멧세지 처리 시작
			if(nodeValue != null){
				
				String value = nodeValue.toString().trim(); 
				
				if(mlocale!=null && "/requisite/messages/message".equals(path.toString())){
					message.put(mlocale+"."+mid, value);
					mid = null;
				}else if(tlocale!=null && "/requisite/titles/title".equals(path.toString())){
					title.put(tlocale+"."+tid, value);
					tid = null;
				}
			}
		}else{
			// Closing a messages or titles block clears its locale, so later entries need a new
			// block before they are stored.
			if("/requisite/messages".equals(path.toString())){
				mlocale=null;
			}else if("/requisite/titles".equals(path.toString())){
				tlocale=null;
			}
		}
		
		nodeValue = null;
		path.delete(path.lastIndexOf("/"), path.length());
		
	}
	

	public void characters(char[] ch, int start, int length) throws SAXException {
		
		// Text for one node may arrive in several chunks, so chunks are appended into nodeValue,
		// which endElement resets.
		if(length==0) return;	// 아무 내용이 없을 경우 capture 할 필요가 없다.
						
		String text = new String(ch, start, length);
		
		if(nodeValue == null)
			nodeValue = new StringBuffer(text);
		else
			nodeValue.append(text);
	}

	public Map getMessage(){
		return message;
	}
	
	public Map getTitle(){
		return title;
	}


	/**
	 * Rethrowing turns recoverable validation errors into parse failures, where DefaultHandler
	 * would ignore them.
	 */
	public void error(SAXParseException e) throws SAXException{
		throw e;
	}


}
