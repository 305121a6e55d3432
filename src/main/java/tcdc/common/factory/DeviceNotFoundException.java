package tcdc.common.factory;

/**
 * Raised when no device is known for a path or descriptor.
 */
public class DeviceNotFoundException extends FactoryException {

    private static final long serialVersionUID = 1L;

    public DeviceNotFoundException() {
        super();
    }

    public DeviceNotFoundException(String message) {
        super(message);
    }

    public DeviceNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }

    public DeviceNotFoundException(Throwable cause) {
        super(cause);
    }
}
