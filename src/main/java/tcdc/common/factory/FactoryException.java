package tcdc.common.factory;

import tcdc.common.exception.CommonClassesException;

/**
 * Raised when a factory cannot make or find what is asked of it.
 */
public class FactoryException extends CommonClassesException {

    private static final long serialVersionUID = 1L;

    public FactoryException() {
        super();
    }

    public FactoryException(String message) {
        super(message);
    }

    public FactoryException(String message, Throwable cause) {
        super(message, cause);
    }

    public FactoryException(Throwable cause) {
        super(cause);
    }
}
