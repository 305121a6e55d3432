package tcdc.common.exception;

/**
 * Raised when reading, writing or changing a file or directory fails.
 */
public class FileOpException extends FileOrDirectoryException {

    private static final long serialVersionUID = 1L;

    public FileOpException() {
        super();
    }

    public FileOpException(String message) {
        super(message);
    }

    public FileOpException(String message, Throwable cause) {
        super(message, cause);
    }

    public FileOpException(Throwable cause) {
        super(cause);
    }
}
