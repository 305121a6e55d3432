package tcdc.common.exception;

/**
 * Raised when a request cannot be handed to, or answered by, its handler.
 */
public class RequestException extends CommonException {

    private static final long serialVersionUID = 1L;

    public RequestException() {
        super();
    }

    public RequestException(String message) {
        super(message);
    }

    public RequestException(String message, Throwable cause) {
        super(message, cause);
    }

    public RequestException(Throwable cause) {
        super(cause);
    }
}
