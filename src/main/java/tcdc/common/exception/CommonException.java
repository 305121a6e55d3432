package tcdc.common.exception;

/**
 * Base of the checked exceptions of the common classes and of the programs built on them.
 */
public class CommonException extends Exception {

    private static final long serialVersionUID = 1L;

    public CommonException() {
        super();
    }

    public CommonException(String message) {
        super(message);
    }

    public CommonException(String message, Throwable cause) {
        super(message, cause);
    }

    public CommonException(Throwable cause) {
        super(cause);
    }
}
