/*
 * Pins URIUtils' rules: file URIs are flagged for replacement and rewritten as HTTP URLs on a
 * given port, samba, FTP and loopback file URIs are not remote, and a Windows UNC path becomes an
 * smb URI. The last test sets Resolver's host alias property, and clearAlias removes it after each
 * test so later tests see the real host.
 */
package tcdc.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.URI;

import org.junit.After;
import org.junit.Test;

/**
 * The URI rules a job run relies on, and the host alias.
 */
public class URIUtilsTest {

    @After
    public void clearAlias() {
        System.clearProperty(Resolver.HOST_ALIAS_KEY);
    }

    @Test
    public void fileURIsBecomeTheAgentsHTTPURL() throws Exception {
        URI file = new URI("file", "10.1.2.3", "/home/a b/c.txt", null);
        assertTrue(URIUtils.shouldBeReplaced(file));
        // The host carries over, the given port 8089 is added and the space in the path is encoded
        // as %20.
        assertEquals("http://10.1.2.3:8089/home/a%20b/c.txt", URIUtils.convertFromFileToHTTP(file, 8089).toString());
        assertFalse(URIUtils.shouldBeReplaced(new URI("smb://server/share/x")));
    }

    @Test
    public void sambaAndFTPLocationsAreNeverRemote() throws Exception {
        URIUtils utils = new URIUtils();
        assertFalse(utils.isURLRemote(new URI("smb://192.0.2.7/share/")));
        assertFalse(utils.isURLRemote(new URI("ftp://user@192.0.2.7/dir")));
        assertFalse(utils.isURLRemote(new URI("file://127.0.0.1/tmp")));
        assertTrue(utils.isURLRemote(new URI("file://192.0.2.7/tmp")));
        assertEquals("smb://server/share/dir", URIUtils.getSmbURIString("\\\\server\\share\\dir"));
    }

    @Test
    public void theAliasIsTheLocalHost() throws Exception {
        System.setProperty(Resolver.HOST_ALIAS_KEY, "no-such-host.invalid, 127.0.0.2");
        assertEquals("127.0.0.2", Resolver.getLocalHost().getHostAddress());
        assertTrue(new URIUtils().isOnLocalHost(new URI("file://127.0.0.2/tmp")));
        assertFalse(new URIUtils().isOnLocalHost(new URI("file://127.0.0.1/tmp")));
    }
}
