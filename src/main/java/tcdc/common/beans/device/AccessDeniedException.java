package tcdc.common.beans.device;

import tcdc.common.exception.FileOpException;

/**
 * Raised when the device refuses access to a file or directory.
 */
public class AccessDeniedException extends FileOpException {

    private static final long serialVersionUID = 1L;

    public AccessDeniedException() {
        super();
    }

    public AccessDeniedException(String message) {
        super(message);
    }

    public AccessDeniedException(String message, Throwable cause) {
        super(message, cause);
    }

    public AccessDeniedException(Throwable cause) {
        super(cause);
    }
}
