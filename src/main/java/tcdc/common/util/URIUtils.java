package tcdc.common.util;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.UnknownHostException;

import jcifs.smb.SmbFile;

/**
 * Tests and conversions of the URIs that name files: file://host/path on an agent,
 * http://host:port/path served by an agent, smb://server/share/path and ftp://user@host/path
 * (the last two are reachable from any agent).
 */
public class URIUtils {

    /**
     * True when the URI names a location on another machine. Samba and FTP locations count as
     * local, since any agent can reach them.
     */
    public boolean isURLRemote(URI uri) {
        return !isKnownProtocol(uri) && !isOnLocalHost(uri);
    }

    public boolean isKnownProtocol(URI uri) {
        String scheme = uri.getScheme();
        return "ftp".equalsIgnoreCase(scheme) || "smb".equalsIgnoreCase(scheme);
    }

    /**
     * True when the URI has no host or its host is this machine. With a host alias set, only the
     * alias's address is this machine.
     */
    public boolean isOnLocalHost(URI uri) {
        String host = uri.getHost();
        if (host == null || host.length() == 0) {
            return true;
        }
        try {
            InetAddress[] addresses = InetAddress.getAllByName(host);
            for (int index = 0; index < addresses.length; index++) {
                if (isLocalAddress(addresses[index])) {
                    return true;
                }
            }
        } catch (UnknownHostException e) {
            // an unknown host is not this one
        }
        return false;
    }

    private static boolean isLocalAddress(InetAddress address) throws UnknownHostException {
        if (Resolver.getHostAliases() != null) {
            return address.equals(Resolver.getLocalHost());
        }
        if (address.isLoopbackAddress() || address.isAnyLocalAddress()) {
            return true;
        }
        try {
            return NetworkInterface.getByInetAddress(address) != null;
        } catch (SocketException e) {
            return address.equals(InetAddress.getLocalHost());
        }
    }

    /**
     * True when both name the same machine: the same name, or any address of one is an address
     * of the other. Null or unknown names match nothing.
     */
    public static boolean anyIpAddressMatch(String first, String second) {
        if (first == null || second == null) {
            return false;
        }
        if (first.equalsIgnoreCase(second)) {
            return true;
        }
        try {
            InetAddress[] firstAddresses = InetAddress.getAllByName(first);
            InetAddress[] secondAddresses = InetAddress.getAllByName(second);
            for (int i = 0; i < firstAddresses.length; i++) {
                for (int j = 0; j < secondAddresses.length; j++) {
                    if (firstAddresses[i].equals(secondAddresses[j])) {
                        return true;
                    }
                }
            }
        } catch (UnknownHostException e) {
            // unknown names match nothing
        }
        return false;
    }

    /**
     * The location for messages: the path of a file URI, the smb form of a Samba one, else the
     * whole URI.
     */
    public static String getPathFromURI(URI uri) {
        if (uri == null) {
            return null;
        }
        if (uri.getScheme() == null || "file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (isUNCPath(uri)) {
            return getSmbURIString(uri);
        }
        return uri.toString();
    }

    /**
     * Only file URIs are handed out as HTTP ones; other schemes are read directly.
     */
    public static boolean shouldBeReplaced(URI uri) {
        return uri != null && "file".equalsIgnoreCase(uri.getScheme());
    }

    /**
     * file://host/path becomes http://host:port/path, the URL the agent's HTTP file server
     * serves the file at. A file URI without host gets this machine's address.
     */
    public static URI convertFromFileToHTTP(URI uri, int port) {
        String host = uri.getHost();
        try {
            if (host == null || host.length() == 0) {
                host = Resolver.getLocalHost().getHostAddress();
            }
            return new URI("http", null, host, port, uri.getPath(), null, null);
        } catch (UnknownHostException e) {
            throw new IllegalArgumentException("Unable to find the local host for " + uri, e);
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException("Unable to make an HTTP URI from " + uri, e);
        }
    }

    /**
     * A UNC path (\\server\share\path) or an smb:// string.
     */
    public static boolean isUNCPath(String path) {
        return path != null && (path.startsWith("\\\\") || path.toLowerCase().startsWith("smb:"));
    }

    public static boolean isUNCPath(URI uri) {
        return uri != null && "smb".equalsIgnoreCase(uri.getScheme());
    }

    /**
     * \\server\share\path becomes smb://server/share/path; an smb:// string is returned as is.
     */
    public static String getSmbURIString(String path) {
        if (path.toLowerCase().startsWith("smb:")) {
            return path;
        }
        String rest = path;
        while (rest.startsWith("\\")) {
            rest = rest.substring(1);
        }
        return "smb://" + rest.replace('\\', '/');
    }

    /**
     * The smb:// string of the URI with its path unescaped, as jcifs takes it; user details
     * are left out.
     */
    public static String getSmbURIString(URI uri) {
        String port = uri.getPort() == -1 ? "" : ":" + uri.getPort();
        String path = uri.getPath() == null || uri.getPath().length() == 0 ? "/" : uri.getPath();
        return "smb://" + uri.getHost() + port + path;
    }

    public static URI toURI(SmbFile file) throws URISyntaxException {
        URL url = file.getURL();
        int port = url.getPort();
        return new URI("smb", url.getUserInfo(), url.getHost(), port, url.getPath(), null, null);
    }
}
