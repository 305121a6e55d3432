package tcdc.da4.beans.scheduling;

import tcdc.common.exception.CommonException;

/**
 * Raised when an event cannot be scheduled or worked out, e.g. a recurrence whose next time
 * cannot be found.
 */
public class EventException extends CommonException {

    private static final long serialVersionUID = 1L;

    public EventException(String message) {
        super(message);
    }

    public EventException(String message, Throwable cause) {
        super(message, cause);
    }
}
