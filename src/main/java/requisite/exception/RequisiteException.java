/*
 * Checked exception for this library, thrown where callers must handle a failure, such as a plugin
 * rejecting its configuration in initialize.
 */
package requisite.exception;

public class RequisiteException extends Exception{

	private static final long serialVersionUID = 7345147786835371901L;

	public RequisiteException(){
		super();
	}
	
	public RequisiteException(String message, Throwable cause){
		super(message, cause);
	}
	
	public RequisiteException(String message){
		super(message);
	}

	public RequisiteException(Throwable cause){
		super(cause);
	}
}
