/*
 * Serves messages and titles parsed once from a validated XML file by XmlMessageSaxHandler.
 * initialize resolves the filename, parses the file and keeps the handler's two maps; it must
 * succeed before any lookup, because the maps are set only there. Lookups fall back from full
 * locale to language to default to the raw code, then fill in the title and up to three arguments.
 */
package requisite.message.impl;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

import requisite.BestLocale;
import requisite.RequisiteHome;
import requisite.exception.RequisiteException;
import requisite.message.MessageIF;

public class XmlMessgePlugin implements MessageIF {

	private Map messageStore = null;
	private Map titleStore = null;
	
	private boolean multilingual;
	
	public void initialize(Map config) throws RequisiteException{
		
		try{
			// Only a value equal to "true", ignoring case, turns multilingual on; a missing option
			// leaves it off.
			multilingual = config.get("multilingual")==null ? false : new Boolean((String) config.get("multilingual")).booleanValue();
			String filename = (String) config.get("filename");
			
			XmlMessageSaxHandler handler = new XmlMessageSaxHandler(multilingual);
			SAXParserFactory factory = SAXParserFactory.newInstance();

			// Validation checks the file against its declared DTD, and the handler's error method
			// makes any violation stop the parse.
			factory.setValidating(true);
			factory.setNamespaceAware(false);

			SAXParser saxParser = factory.newSAXParser();
			
			if(filename==null || filename.length()==0){
				throw new RequisiteException("filename option was not set for XmlMessgePlugin in requisite.xml");
			}
			
			// A "#home" token becomes the home path; a result that is still relative is resolved
			// under the home path.
			if(filename.indexOf("#home") > -1)
				filename = filename.replaceAll("\\#home", Matcher.quoteReplacement(RequisiteHome.getHome()));
			
			File file = new File(filename);
			if(!file.isAbsolute())
				file =  new File(RequisiteHome.getHome(), filename);
			
			if(!file.exists()) throw new RequisiteException("file does not exist: "+file.getPath()+"\ncheck filename option for XmlMessgePlugin in requisite.xml");
			
			saxParser.parse(file, handler);
			
			synchronized(file){
				this.messageStore = handler.getMessage();
				this.titleStore = handler.getTitle();
			}
			
		}catch(ParserConfigurationException e){
			throw new RequisiteException(e.getMessage(), e);
		}catch(SAXParseException e){
			throw new RequisiteException(e.getMessage()+"\n"+e.getSystemId()+", "+e.getLineNumber()+", line, "+e.getColumnNumber()+" column", e);
		}catch(SAXException e){
			throw new RequisiteException(e.getMessage(), e);
		}catch(IOException e){
			throw new RequisiteException(e.getMessage(), e);
		}
	}

	public String getMessage(String code, String title){

		String message = getMessage(code);
		title = getTitle(title);
		
		// Replaces the first "[t]" with the resolved title in brackets; quoteReplacement keeps any
		// $ or \ in the title literal.
		return message.replaceFirst("\\[t\\]", Matcher.quoteReplacement(new StringBuffer().append("[").append(title).append("]").toString()));
	}
	
	protected String getMessage(String code){
		
		String message = null;
		
		if(multilingual){

			Locale locale = BestLocale.getLocale();
			
			// With locale ko_KR the keys tried are "ko_kr.code", then "ko.code", then
			// "default.code", and finally the code itself is returned.
			message = (String) messageStore.get(locale.toString().toLowerCase()+"."+code);
			if (message==null)
				message = (String) messageStore.get(locale.getLanguage().toLowerCase()+"."+code);
		}

		if (message==null)
			message = (String) messageStore.get("default."+code);

		if (message==null)
			message = code;
		
		return message;
		
	}
	
	protected String getTitle(String tcode){

		String title = null;
		
		// Titles follow the same fallback order as messages, so an unknown title code is shown as
		// itself.
		if(multilingual){
			
			Locale locale = BestLocale.getLocale();
			
			title = (String) titleStore.get(locale.toString().toLowerCase()+"."+tcode);
			if(title==null)
				title = (String) titleStore.get(locale.getLanguage().toLowerCase()+"."+tcode);
		}

		if(title==null)
			title = (String) titleStore.get("default."+tcode);
		
		if(title==null)
			title = tcode;

		return title;
		
	}
	
	public String getMessage(String code, String title, String arg1){
		
		String message = getMessage(code, title);
		// Arguments fill successive "@" markers, so "@ to @" with arg1 1 and arg2 9 becomes "1 to
		// 9".
		message = message.replaceFirst("\\@", Matcher.quoteReplacement(arg1));
		return message;
	}

	public String getMessage(String code, String title, String arg1, String arg2){
		
		String message = getMessage(code, title, arg1);
		message = message.replaceFirst("\\@", Matcher.quoteReplacement(arg2));
		return message;
	}

	public String getMessage(String code, String title, String arg1, String arg2, String arg3){
		
		String message = getMessage(code, title, arg1, arg2);
		message = message.replaceFirst("\\@", Matcher.quoteReplacement(arg3));
		return message;
	}
}
