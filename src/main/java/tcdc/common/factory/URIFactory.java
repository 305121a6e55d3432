package tcdc.common.factory;

import java.net.InetAddress;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * Makes the file URIs that name a place on an agent: file://address/path.
 */
public class URIFactory {

    private static final URIFactory factory = new URIFactory();

    public static URIFactory getFactory() {
        return factory;
    }

    /**
     * The root of the host's file system.
     */
    public URI constructURIForPath(InetAddress host) throws URISyntaxException {
        return constructURIForPath(host, "/");
    }

    /**
     * A path given with backslashes or without a leading slash (C:\) is made a URI path (/C:/).
     */
    public URI constructURIForPath(InetAddress host, String path) throws URISyntaxException {
        String uriPath = path.replace('\\', '/');
        if (!uriPath.startsWith("/")) {
            uriPath = "/" + uriPath;
        }
        return new URI("file", host.getHostAddress(), uriPath, null);
    }

    /**
     * Makes a request path fit for URI.create: backslashes become slashes, a leading slash is
     * added, and characters a URI may not hold (spaces and the like) are escaped. A path that is
     * already a valid, escaped URI path is returned unchanged.
     */
    public static String ensurePathIsCorrectForURLConstruction(String path) throws URISyntaxException {
        String fixed = path.replace('\\', '/');
        if (!fixed.startsWith("/")) {
            fixed = "/" + fixed;
        }
        try {
            new URI(fixed);
            return fixed;
        } catch (URISyntaxException e) {
            return new URI(null, null, fixed, null).getRawPath();
        }
    }
}
