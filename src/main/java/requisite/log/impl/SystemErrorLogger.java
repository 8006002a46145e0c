/*
 * Logger that writes straight to standard error and ignores its configuration.
 */
package requisite.log.impl;

import java.io.PrintWriter;
import java.util.Map;

import requisite.exception.RequisiteException;
import requisite.log.LogIF;

public class SystemErrorLogger implements LogIF{

	public void initialize(Map config)  throws RequisiteException{
		
	}
	
	public void println() {

		System.err.println();
		
	}

	public void println(String x) {

		System.err.println(x);
		
	}


	/**
	 * Each call wraps System.err in a new auto-flushing writer.
	 */
	public PrintWriter getWriter() {
		
		return new PrintWriter(System.err, true);
		
	}

}
