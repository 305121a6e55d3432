/*
 * CommonException subtype signalling a failure while shutting the application down; its three
 * constructors pass the message and cause straight to the parent.
 */
package tcdc.da4.application;

import tcdc.common.exception.CommonException;

public class ApplicationShutdownException extends CommonException {

    private static final long serialVersionUID = 1L;

    public ApplicationShutdownException(String message) {
        super(message);
    }

    public ApplicationShutdownException(String message, Throwable cause) {
        super(message, cause);
    }

    public ApplicationShutdownException(Throwable cause) {
        super(cause);
    }
}
