/*
 * Checked exception raised when something looked for is not found; it only carries the message and
 * cause handed to CommonException.
 */
package tcdc.common.exception;

/**
 * Raised when something looked for cannot be found.
 */
public class FindException extends CommonException {

    private static final long serialVersionUID = 1L;

    public FindException() {
        super();
    }

    public FindException(String message) {
        super(message);
    }

    public FindException(String message, Throwable cause) {
        super(message, cause);
    }

    public FindException(Throwable cause) {
        super(cause);
    }
}
