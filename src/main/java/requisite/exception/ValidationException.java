/*
 * Signals a validation failure, passing only its message to RequisiteException.
 */
package requisite.exception;

public class ValidationException extends RequisiteException{

	private static final long serialVersionUID = -2318530218379517623L;

	public ValidationException(String message){
		super(message);
	}
}
