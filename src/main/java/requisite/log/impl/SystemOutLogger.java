/*
 * Implements LogIF by printing straight to standard output, ignoring any configuration given.
 */
package requisite.log.impl;

import java.io.PrintWriter;
import java.util.Map;

import requisite.exception.RequisiteException;
import requisite.log.LogIF;

public class SystemOutLogger implements LogIF{

	public void initialize(Map config)  throws RequisiteException{
		
	}
	
	public void println() {

		System.out.println();
		
	}

	public void println(String x) {

		System.out.println(x);
		
	}


	public PrintWriter getWriter() {
		
		// A new auto-flushing writer per call; output appears without flush.
		return new PrintWriter(System.out, true);
		
	}

}
