/*
 * Runs the CIFS device against an SMB share named "backup" on the loopback host. Before each test,
 * a socket probe on port 445 decides whether a server is up. If none is, the test is skipped, or
 * failed when the CI environment variable is "true". The factory then knows only the share's
 * descriptor, so smb URIs on that host resolve to it.
 */
package tcdc.common.beans.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;

import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

import tcdc.common.beans.descriptor.CIFSDescriptor;
import tcdc.common.beans.descriptor.TestException;

/**
 * The CIFS device against the share .ci/samba.sh serves on 127.0.0.1. Skipped when no share
 * answers there, except under CI (CI=true), where that is a failure.
 */
public class CIFSDeviceTest extends DeviceTestBase {

    private CIFSDescriptor descriptor;

    @Before
    public void findShare() {
        boolean up;
        try {
            Socket socket = new Socket();
            // A two-second connect timeout keeps the probe short when nothing listens.
            socket.connect(new InetSocketAddress("127.0.0.1", 445), 2000);
            socket.close();
            up = true;
        } catch (Exception e) {
            up = false;
        }
        // fail is reached before the assumption, so under CI a missing server is a failure rather
        // than a silent skip.
        if (!up && "true".equals(System.getenv("CI"))) {
            fail("No SMB server on 127.0.0.1:445: .ci/samba.sh should have started one");
        }
        Assume.assumeTrue("no SMB server on 127.0.0.1:445 (run .ci/samba.sh)", up);
        descriptor = new CIFSDescriptor("127.0.0.1", "backup");
        descriptor.setUsername("tcdcshare");
        descriptor.setPassword("tcdcshare1");
        useDescriptor(descriptor);
    }

    @Test
    public void listsCreatesWritesReadsRenamesAndRemoves() throws Exception {
        URI root = new URI("smb://127.0.0.1/backup/");
        FileOrDirectory top = factory.getFileOrDirectoryFor(root);
        assertEquals(descriptor, top.getDeviceDescriptor());
        assertFalse(top.getHasParent());
        // A time-stamped directory name keeps each run apart from what earlier runs may have left
        // on the shared share.
        String dirName = "cifs-test-" + System.currentTimeMillis();
        Directory dir = top.createDirectoryInDirectory(dirName);
        assertTrue(dir.exists() && dir.isDirectory());
        assertTrue(names(top.getDirectoryContents()).contains(dirName));

        File file = dir.createFileInDirectory("a.txt");
        assertTrue(file.exists() && file.isFile());
        OutputStream out = file.getWriteStream();
        out.write("some data".getBytes("UTF-8"));
        out.close();
        // Looking the file up again by string checks that the factory resolves to the same URI.
        // "some data" is 9 bytes in UTF-8.
        FileOrDirectory written = factory.getFileOrDirectoryFor("smb://127.0.0.1/backup/" + dirName + "/a.txt");
        assertEquals(file.toURI(), written.toURI());
        assertEquals(9, written.size());
        assertEquals("some data", read(written));
        // The file's parent is dir, and dir's parent is the share root.
        assertEquals(top, written.getParent().getParent());

        Entry renamed = written.rename("b.txt");
        assertTrue(renamed.exists());
        assertFalse(written.exists());
        assertEquals("[b.txt]", names(dir.getDirectoryContents()).toString());
        assertEquals("some data", read((File) renamed));

        // This creates x and y under dir, so the recursive remove below has nested levels to take.
        Directory made = factory.getDevice(descriptor).ensureDirectoryExists(dir.getFullName() + "/x/y");
        assertTrue(made.exists());
        renamed.remove();
        assertFalse(renamed.exists());
        ((FileOrDirectory) dir).recursiveRemove();
        assertFalse(dir.exists());
    }

    @Test
    public void descriptorTestPassesAndFails() throws Exception {
        descriptor.test();
        // A clone with a changed password must fail its test with a message that mentions the
        // share name.
        CIFSDescriptor wrong = (CIFSDescriptor) descriptor.clone();
        wrong.setPassword("wrong");
        try {
            wrong.test();
            fail("listed the share with a wrong password");
        } catch (TestException e) {
            assertTrue(e.collateMessages(), e.collateMessages().indexOf("backup") > 0);
        }
    }
}
