package tcdc.da4.beans.scheduling;

import tcdc.common.threading.ThreadingException;

/**
 * Raised by the schedulers, the event queue and the event runner when they cannot do their work.
 */
public class SchedulingException extends ThreadingException {

    private static final long serialVersionUID = 1L;

    public SchedulingException(String message) {
        super(message);
    }

    public SchedulingException(String message, Throwable cause) {
        super(message, cause);
    }
}
