/*
 * Exception type for Subject operations. Both constructors pass the message, and the optional
 * cause, straight to CommonRuntimeException.
 */
package tcdc.da4.util;

import tcdc.common.exception.CommonRuntimeException;

public class SubjectException extends CommonRuntimeException {
    private static final long serialVersionUID = 1L;

    public SubjectException(String message) {
        super(message);
    }

    public SubjectException(String message, Throwable cause) {
        super(message, cause);
    }
}
