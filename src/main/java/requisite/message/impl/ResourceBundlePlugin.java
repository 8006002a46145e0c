/*
 * Builds messages from properties bundles kept in a configured directory. initialize reads the
 * options, resolves the directory, creates a class loader over it and clears the bundle cache; it
 * must succeed before any lookup. Each lookup loads the bundle for the current best locale,
 * re-decodes the text, then fills in the title and arguments.
 */
package requisite.message.impl;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.regex.Matcher;

import requisite.BestLocale;
import requisite.RequisiteHome;
import requisite.exception.RequisiteException;
import requisite.message.MessageIF;

public class ResourceBundlePlugin implements MessageIF {

	private String directory;
	private String basename;
	private String encoding;
	private URLClassLoader classLoader;

	public void initialize(Map config)  throws RequisiteException{
		
		directory = (String) config.get("bundle-directory");
		basename = (String) config.get("bundle-basename");
		encoding = config.get("bundle-encoding")==null? "euc-kr" : (String) config.get("bundle-encoding");

		if(directory==null || directory.length()==0){
			throw new RequisiteException("bundle-directory  option was not set for ResourceBundlePlugin in requisite.xml");
		}

		try {
			// Decoding an empty array only checks that the charset name is supported, so a bad
			// name fails here rather than at lookup time.
			new String(new byte[0], encoding);
		} catch (UnsupportedEncodingException e) {
			throw new RequisiteException("bundle-encoding option is not supported for ResourceBundlePlugin in requisite.xml: "+encoding, e);
		}

		// A "#home" token is replaced by the home path, and a path that is still relative is then
		// resolved under the home path.
		if(directory.indexOf("#home") > -1)
			directory = directory.replaceAll("\\#home", Matcher.quoteReplacement(RequisiteHome.getHome()));
		
		File folder = new File(directory);
		if(!folder.isAbsolute())
			folder =  new File(new File(RequisiteHome.getHome()), directory);
		
		if(!folder.exists()) throw new RequisiteException("directory does not exist: "+folder.getPath()+"\ncheck bundle-directory option for ResourceBundlePlugin in requisite.xml");
		
		try {
			URL[] urls = { folder.toURL() };
			// ResourceBundle.getBundle uses this loader to find the basename property files in the
			// folder.
			classLoader = URLClassLoader.newInstance(urls);		
		} catch (MalformedURLException e) {
			throw new RequisiteException("bundle-directory  option was not set for ResourceBundlePlugin in requisite.xml" ,e);
		}
		
		clear();
	}
	
	protected String getMessage(String code){

		// getBundle sits outside the try, so a missing bundle throws MissingResourceException to
		// the caller; only a missing key is tolerated.
		ResourceBundle bundle = ResourceBundle.getBundle(basename, BestLocale.getLocale(), classLoader);
		String message = null;
		try {
			message = bundle.getString("requisite."+code);
			// Properties text is read as ISO-8859-1, so its bytes are taken back out and decoded
			// with the configured encoding; a missing key returns the code itself.
			message = new String(message.getBytes("8859_1"), encoding);
		} catch (MissingResourceException e) {
		}catch (UnsupportedEncodingException e) {
		}
		
		return message==null? code : message;
	
	}

	protected String getTitle(String title){
		
		ResourceBundle bundle = ResourceBundle.getBundle(basename, BestLocale.getLocale(), classLoader);
		String message = null;
		try {
			// Titles are looked up by their bare key, without the "requisite." prefix that message
			// codes get.
			message = bundle.getString(title);
			message = new String(message.getBytes("8859_1"), encoding);
		} catch (MissingResourceException e) {
		}catch (UnsupportedEncodingException e) {
		}
		return message==null? title : message;
	}
	
	public String getMessage(String code, String title){

		String message = getMessage(code);
		
		// Replaces the first "[t]" with the bracketed title, so "[t] is required" with a title
		// resolving to Name gives "[Name] is required".
		return message.replaceFirst("\\[t\\]", Matcher.quoteReplacement(new StringBuffer().append("[").append(getTitle(title)).append("]").toString()));
	}
	
	public String getMessage(String code, String title, String arg1){
		
		String message = getMessage(code, title);
		// Each overload fills the next "@" in turn, so arg1, arg2 and arg3 take the first, second
		// and third markers.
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

	
	// Empties ResourceBundle's internal cache so bundles are reloaded from disk
	public void clear(){

		// Empties the private static cacheList by reflection; if that field is absent or
		// inaccessible, nothing is cleared and no error is raised.
		try {
			Field field = ResourceBundle.class.getDeclaredField("cacheList");
			field.setAccessible(true);
			Map cache = (Map)field.get(null);
			cache.clear();
			field.setAccessible(false);

		} catch (NoSuchFieldException e) {

		} catch (IllegalAccessException e) {
		}
	}
	
}
