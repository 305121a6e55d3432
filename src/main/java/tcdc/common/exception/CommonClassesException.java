/*
 * Checked exception for failures inside the common classes themselves, such as factories; it adds
 * no state, and its constructors just pass the message and cause on to CommonException.
 */
package tcdc.common.exception;

/**
 * Raised by the common classes themselves (factories and their kin).
 */
public class CommonClassesException extends CommonException {

    private static final long serialVersionUID = 1L;

    public CommonClassesException() {
        super();
    }

    public CommonClassesException(String message) {
        super(message);
    }

    public CommonClassesException(String message, Throwable cause) {
        super(message, cause);
    }

    public CommonClassesException(Throwable cause) {
        super(cause);
    }
}
