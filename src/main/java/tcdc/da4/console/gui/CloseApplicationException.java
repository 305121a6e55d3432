/*
 * Checked exception that has two constructors: one with no arguments, and one that carries a
 * message and a cause.
 */
package tcdc.da4.console.gui;

public class CloseApplicationException extends Exception {

	
	private static final long serialVersionUID = 1L;

	public CloseApplicationException() {
	}

	public CloseApplicationException(String message, Throwable cause) {
		super(message, cause);
	}
}
