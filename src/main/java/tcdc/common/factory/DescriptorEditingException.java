/*
 * Checked exception for a descriptor that cannot be added, changed or removed, e.g. adding a
 * second user descriptor for a device that is already described; it is a FactoryException subtype.
 */
package tcdc.common.factory;

/**
 * Raised when a descriptor cannot be added, changed or removed.
 */
public class DescriptorEditingException extends FactoryException {

    private static final long serialVersionUID = 1L;

    public DescriptorEditingException() {
        super();
    }

    public DescriptorEditingException(String message) {
        super(message);
    }

    public DescriptorEditingException(String message, Throwable cause) {
        super(message, cause);
    }

    public DescriptorEditingException(Throwable cause) {
        super(cause);
    }
}
