/*
 * Unchecked counterpart of RequisiteException with the same four constructors, for failures that
 * callers are not forced to declare or catch.
 */
package requisite.exception;

public class RequisiteRuntimeException extends RuntimeException{

	private static final long serialVersionUID = 7345147786835371901L;

	public RequisiteRuntimeException(){
		super();
	}
	
	public RequisiteRuntimeException(String message, Throwable cause){
		super(message, cause);
	}
	
	public RequisiteRuntimeException(String message){
		super(message);
	}

	public RequisiteRuntimeException(Throwable cause){
		super(cause);
	}
}
