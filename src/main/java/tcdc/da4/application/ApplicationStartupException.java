/*
 * CommonException subtype signalling a failure during application startup, such as an unreadable
 * properties file in PlasticineInitializer.
 */
package tcdc.da4.application;

import tcdc.common.exception.CommonException;

public class ApplicationStartupException extends CommonException {

    private static final long serialVersionUID = 1L;

    public ApplicationStartupException(String msg) {
        super(msg);
    }

    public ApplicationStartupException(String message, Throwable cause) {
        super(message, cause);
    }
}
