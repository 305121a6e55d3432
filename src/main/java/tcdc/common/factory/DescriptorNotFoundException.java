/*
 * A FactoryException subtype for a failed descriptor lookup; each constructor passes its arguments
 * straight to FactoryException.
 */
package tcdc.common.factory;

/**
 * Raised when no descriptor of that name is known.
 */
public class DescriptorNotFoundException extends FactoryException {

    private static final long serialVersionUID = 1L;

    public DescriptorNotFoundException() {
        super();
    }

    public DescriptorNotFoundException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying failure as the cause, so callers can see why the lookup failed.
     */
    public DescriptorNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }

    public DescriptorNotFoundException(Throwable cause) {
        super(cause);
    }
}
