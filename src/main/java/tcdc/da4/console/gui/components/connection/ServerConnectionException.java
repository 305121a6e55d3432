package tcdc.da4.console.gui.components.connection;

import tcdc.common.exception.CommonException;

/**
 * Thrown when the console cannot connect to, or cannot talk to, the backup server.
 */
public class ServerConnectionException extends CommonException {

    private static final long serialVersionUID = 1L;

    public ServerConnectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
