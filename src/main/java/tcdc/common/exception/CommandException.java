package tcdc.common.exception;

/**
 * Raised when a device command cannot be run or fails.
 */
public class CommandException extends CommonException {

    private static final long serialVersionUID = 1L;

    public CommandException() {
        super();
    }

    public CommandException(String message) {
        super(message);
    }

    public CommandException(String message, Throwable cause) {
        super(message, cause);
    }

    public CommandException(Throwable cause) {
        super(cause);
    }
}
