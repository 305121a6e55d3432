package tcdc.common.beans.device;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

/**
 * Path operations for copying files under a destination.
 */
public class JavaFileOperations {

    /**
     * System property naming the installation directory; the working directory when unset.
     */
    public static final String INSTALL_DIR_PROPERTY = "tcdc.install.dir";

    /**
     * Characters a destination path may not hold on the common file systems (a drive's colon,
     * wildcards, quotes, pipes, angle brackets).
     */
    private static final String OFFENDING_CHARS = "[:*?\"<>|]";

    private JavaFileOperations() {
    }

    /**
     * The source's path placed under the destination: destination file:/backup and source
     * http://host:8089/home/a.txt give file:/backup/home/a.txt.
     */
    public static URI createAbsolutePathUnderDestination(URI destination, URI source) throws URISyntaxException {
        String base = stripString(destination.getPath() == null ? "" : destination.getPath(), "/", false);
        String under = resolveDotSegments(stripString(stripOffendingCharsFromDestinationPath(source).getPath(), "/", true));
        return new URI(destination.getScheme(), destination.getUserInfo(), destination.getHost(),
                destination.getPort(), base + "/" + under, null, null);
    }

    /**
     * The relative path with "." segments dropped and each ".." taking off the segment before it,
     * never climbing above the start.
     */
    private static String resolveDotSegments(String path) {
        List<String> kept = new ArrayList<String>();
        for (String segment : path.split("/", -1)) {
            if (segment.equals("..")) {
                if (!kept.isEmpty()) {
                    kept.remove(kept.size() - 1);
                }
            } else if (!segment.equals(".")) {
                kept.add(segment);
            }
        }
        return String.join("/", kept);
    }

    /**
     * The URI with the characters a destination path may not hold taken out of its path, and
     * Windows separators made forward slashes.
     */
    public static URI stripOffendingCharsFromDestinationPath(URI uri) throws URISyntaxException {
        String path = uri.getPath() == null ? "" : uri.getPath().replace('\\', '/').replaceAll(OFFENDING_CHARS, "");
        return new URI(uri.getScheme(), uri.getUserInfo(), uri.getHost(), uri.getPort(), path, null, null);
    }

    /**
     * Takes every leading (or trailing) occurrence of the given part off the string.
     */
    public static String stripString(String string, String part, boolean leading) {
        if (part == null || part.length() == 0) {
            return string;
        }
        String result = string;
        if (leading) {
            while (result.startsWith(part)) {
                result = result.substring(part.length());
            }
        } else {
            while (result.endsWith(part)) {
                result = result.substring(0, result.length() - part.length());
            }
        }
        return result;
    }

    /**
     * A file under the installation directory (system property tcdc.install.dir, else the working
     * directory).
     */
    public static File getFileAtInstallPath(String name) {
        return new File(System.getProperty(INSTALL_DIR_PROPERTY, System.getProperty("user.dir")), name);
    }
}
