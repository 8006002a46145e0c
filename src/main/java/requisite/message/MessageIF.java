/*
 * Message plugin contract: initialize from a configuration map, then build text from a message
 * code and a title code plus up to three arguments.
 */
package requisite.message;

import java.util.Map;

import requisite.exception.RequisiteException;

public interface MessageIF {
	
	public void initialize(Map config)  throws RequisiteException;
	
	public String getMessage(String code, String title);
	public String getMessage(String code, String title, String arg1);
	public String getMessage(String code, String title, String arg1, String arg2);
	public String getMessage(String code, String title, String arg1, String arg2, String arg3);
}
