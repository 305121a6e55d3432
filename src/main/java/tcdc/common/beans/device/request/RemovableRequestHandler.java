package tcdc.common.beans.device.request;

import tcdc.common.exception.RequestException;

/**
 * Asks someone to deal with a removable medium (insert, change) and waits for the answer, which
 * is left in the request's handled and cancelled flags.
 */
public interface RemovableRequestHandler {

    public void handleRequest(RemovableRequest request) throws RequestException;
}
