package tcdc.common.exception;

/**
 * Raised when an operation on a file or directory of a device fails.
 */
public class FileOrDirectoryException extends CommonException {

    private static final long serialVersionUID = 1L;

    public FileOrDirectoryException() {
        super();
    }

    public FileOrDirectoryException(String message) {
        super(message);
    }

    public FileOrDirectoryException(String message, Throwable cause) {
        super(message, cause);
    }

    public FileOrDirectoryException(Throwable cause) {
        super(cause);
    }
}
