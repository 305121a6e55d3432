/*
 * Reads the local host's canonical name once, when the object is built, and returns it from
 * getCanonicalHostName.
 */
package tcdc.da4.server.util;

import java.net.InetAddress;
import java.net.UnknownHostException;

import tcdc.da4.server.interfaces.ServerDetails;

public class DefaultServerDetails implements ServerDetails {

    private static final long serialVersionUID = 1L;
    /**
     * This initializer runs during construction, so a failed host lookup comes out of the
     * constructor as UnknownHostException.
     */
    private String canonicalHostName = InetAddress.getLocalHost().getCanonicalHostName();

    public DefaultServerDetails() throws UnknownHostException {
    }

    public String getCanonicalHostName() {
        return this.canonicalHostName;
    }
}
