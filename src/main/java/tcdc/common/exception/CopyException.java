/*
 * Checked exception for a failed file copy, a CommonException subtype that adds nothing beyond the
 * message and cause its constructors pass on.
 */
package tcdc.common.exception;

/**
 * Raised when copying files fails.
 */
public class CopyException extends CommonException {

    private static final long serialVersionUID = 1L;

    public CopyException() {
        super();
    }

    public CopyException(String message) {
        super(message);
    }

    public CopyException(String message, Throwable cause) {
        super(message, cause);
    }

    public CopyException(Throwable cause) {
        super(cause);
    }
}
