/*
 * Checked exception thrown by an implementation for a method it does not support; because it is
 * checked, callers must handle or declare it, and it only forwards the message and cause.
 */
package tcdc.common.exception;

/**
 * Raised by a method that an implementation does not support.
 */
public class MethodNotImplementedException extends CommonException {

    private static final long serialVersionUID = 1L;

    public MethodNotImplementedException() {
        super();
    }

    public MethodNotImplementedException(String message) {
        super(message);
    }

    public MethodNotImplementedException(String message, Throwable cause) {
        super(message, cause);
    }

    public MethodNotImplementedException(Throwable cause) {
        super(cause);
    }
}
