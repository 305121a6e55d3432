/*
 * Checked exception for a file or directory that cannot be created; as a FileOrDirectoryException,
 * it can be caught together with the other file operation failures.
 */
package tcdc.common.exception;

/**
 * Raised when a file or directory cannot be created.
 */
public class CreateException extends FileOrDirectoryException {

    private static final long serialVersionUID = 1L;

    public CreateException() {
        super();
    }

    public CreateException(String message) {
        super(message);
    }

    public CreateException(String message, Throwable cause) {
        super(message, cause);
    }

    public CreateException(Throwable cause) {
        super(cause);
    }
}
