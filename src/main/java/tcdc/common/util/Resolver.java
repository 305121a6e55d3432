package tcdc.common.util;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Name and address lookups. The local host is the first name in the system property
 * tcdc.host.alias (a comma separated list) that resolves, or the machine's own when it is unset;
 * so a second agent identity can be given on one machine.
 */
public class Resolver {

    public static final String HOST_ALIAS_KEY = "tcdc.host.alias";

    /**
     * @throws UnknownHostException when no alias resolves, or the machine's name does not
     */
    public static InetAddress getLocalHost() throws UnknownHostException {
        String aliases = getHostAliases();
        if (aliases == null) {
            return InetAddress.getLocalHost();
        }
        String[] names = aliases.split(",");
        for (int index = 0; index < names.length; index++) {
            String name = names[index].trim();
            if (name.length() > 0) {
                try {
                    return InetAddress.getByName(name);
                } catch (UnknownHostException e) {
                    // try the next alias
                }
            }
        }
        throw new UnknownHostException("None of the host aliases '" + aliases + "' resolves");
    }

    /**
     * The alias setting, or null when none is given.
     */
    static String getHostAliases() {
        String aliases = System.getProperty(HOST_ALIAS_KEY);
        return (aliases == null || aliases.trim().length() == 0) ? null : aliases;
    }

    public static InetAddress resolve(String hostNameOrAddress) throws UnknownHostException {
        return InetAddress.getByName(hostNameOrAddress);
    }

    public static String getHostName(InetAddress address) {
        return address.getHostName();
    }

    public static String getHostAddress(InetAddress address) {
        return address.getHostAddress();
    }

    public static String getCanonicalForLocalhost() throws UnknownHostException {
        return getLocalHost().getCanonicalHostName();
    }

    public static String getCanonicalForAddress(String hostNameOrAddress) throws UnknownHostException {
        return resolve(hostNameOrAddress).getCanonicalHostName();
    }
}
