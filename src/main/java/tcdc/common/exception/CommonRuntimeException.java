package tcdc.common.exception;

/**
 * Base of the unchecked exceptions of the common classes and of the programs built on them.
 */
public class CommonRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public CommonRuntimeException() {
        super();
    }

    public CommonRuntimeException(String message) {
        super(message);
    }

    public CommonRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }

    public CommonRuntimeException(Throwable cause) {
        super(cause);
    }
}
