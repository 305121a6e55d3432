package tcdc.common.beans.pool;

import tcdc.common.factory.FactoryException;

/**
 * Raised when an object is returned to a pool it was not taken from.
 */
public class NotInPoolException extends FactoryException {

    private static final long serialVersionUID = 1L;

    public NotInPoolException() {
        super();
    }

    public NotInPoolException(String message) {
        super(message);
    }

    public NotInPoolException(String message, Throwable cause) {
        super(message, cause);
    }

    public NotInPoolException(Throwable cause) {
        super(cause);
    }
}
