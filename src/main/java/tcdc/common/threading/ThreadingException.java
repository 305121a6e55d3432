/*
 * An exception type whose four constructors hand the message, the cause or both unchanged to the
 * matching CommonException constructor.
 */
package tcdc.common.threading;

import tcdc.common.exception.CommonException;

/**
 * Raised when a service thread cannot be started or stopped.
 */
public class ThreadingException extends CommonException {

    private static final long serialVersionUID = 1L;

    public ThreadingException() {
        super();
    }

    public ThreadingException(String message) {
        super(message);
    }

    public ThreadingException(String message, Throwable cause) {
        super(message, cause);
    }

    public ThreadingException(Throwable cause) {
        super(cause);
    }
}
