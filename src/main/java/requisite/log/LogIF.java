/*
 * Logging plugin contract: configure once from a map, then print lines or obtain a writer.
 */
package requisite.log;

import java.io.PrintWriter;
import java.util.Map;

import requisite.exception.RequisiteException;

public interface LogIF {

	public void initialize(Map config)  throws RequisiteException;
	
	public void println();
	public void println(String x);
	
	public PrintWriter getWriter();
	
}
