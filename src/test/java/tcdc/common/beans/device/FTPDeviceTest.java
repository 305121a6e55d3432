/*
 * Runs the FTP device against a FakeFtpServer listening on the loopback interface. The server has
 * a user "backup" whose home is "/" and an in-memory Unix-style file system that starts with one
 * file, hello.txt, holding "hello". Each test gets a fresh server on a free port and a factory
 * that knows only its descriptor. After each test the device is disconnected before the server
 * stops. The tests check what the device reports against the fake file system itself.
 */
package tcdc.common.beans.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.mockftpserver.core.socket.ServerSocketFactory;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.DirectoryEntry;
import org.mockftpserver.fake.filesystem.FileEntry;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;

import tcdc.common.beans.descriptor.FTPDeviceDescriptorImpl;
import tcdc.common.beans.descriptor.TestException;

/**
 * The FTP device against an FTP server on 127.0.0.1.
 */
public class FTPDeviceTest extends DeviceTestBase {

    private FakeFtpServer server;
    private UnixFakeFileSystem files;
    private FTPDeviceDescriptorImpl descriptor;

    @Before
    public void startServer() {
        server = new FakeFtpServer() {
            {
                // The instance initialiser replaces the server's socket factory, so the listening
                // socket binds only to the loopback address, with a backlog of 50.
                serverSocketFactory = new ServerSocketFactory() {
                    public ServerSocket createServerSocket(int port) throws java.io.IOException {
                        return new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
                    }
                };
            }
        };
        // Port 0 lets the system pick a free port, and getServerControlPort gives the real one
        // once the server has started.
        server.setServerControlPort(0);
        server.addUserAccount(new UserAccount("backup", "secret", "/"));
        files = new UnixFakeFileSystem();
        files.add(new DirectoryEntry("/"));
        files.add(new FileEntry("/hello.txt", "hello"));
        server.setFileSystem(files);
        server.start();
        // start runs the server on its own thread, so the test spins until the server is started
        // before reading the port.
        while (!server.isStarted()) {
            Thread.yield();
        }
        descriptor = new FTPDeviceDescriptorImpl("127.0.0.1", server.getServerControlPort(), "backup", "secret");
        useDescriptor(descriptor);
    }

    @After
    public void stopServer() throws Exception {
        ((FTPDevice) factory.getDevice(descriptor)).disconnect();
        // The device's connection is closed first, so it is not left open against a stopped
        // server.
        server.stop();
    }

    @Test
    public void listsCreatesWritesReadsRenamesAndRemoves() throws Exception {
        // The root URI names the user and the chosen port; its trailing slash lets resolve add
        // names below it.
        URI root = new URI("ftp://backup@127.0.0.1:" + server.getServerControlPort() + "/");
        FileOrDirectory top = factory.getFileOrDirectoryFor(root);
        assertEquals(descriptor, top.getDeviceDescriptor());
        assertEquals("[hello.txt]", names(top.getDirectoryContents()).toString());
        FileOrDirectory hello = factory.getFileOrDirectoryFor(root.resolve("hello.txt"));
        assertTrue(hello.exists() && hello.isFile());
        assertEquals(5, hello.size());
        assertEquals("hello", read(hello));

        Directory dir = top.createDirectoryInDirectory("dir");
        assertTrue(dir.exists() && dir.isDirectory());
        File file = dir.createFileInDirectory("a.txt");
        assertTrue(file.exists() && file.isFile());
        OutputStream out = file.getWriteStream();
        out.write("some data".getBytes("UTF-8"));
        out.close();
        assertEquals("some data", read(file));

        // This URI is built by concatenating strings rather than by resolve, and must still equal
        // the URI of the file made in dir.
        FileOrDirectory written = factory.getFileOrDirectoryFor(root.toString() + "dir/a.txt");
        assertEquals(9, written.size());
        assertEquals(file.toURI(), written.toURI());
        Entry renamed = written.rename("b.txt");
        // Full names are paths from the FTP root, here /dir/b.txt.
        assertEquals("/dir/b.txt", renamed.getFullName());
        assertTrue(renamed.exists());
        assertFalse(factory.getFileOrDirectoryFor(root.resolve("dir/a.txt")).exists());
        assertEquals("[b.txt]", names(((Directory) dir.getDevice().getFileOrDirectoryNamedByPath("/dir"))
                .getDirectoryContents()).toString());
        assertEquals("some data", read((File) renamed));

        Directory made = factory.getDevice(descriptor).ensureDirectoryExists("/x/y/z");
        assertTrue(made.exists());
        // files.exists reads the fake file system directly, confirming that all three levels were
        // really made on the server.
        assertTrue(files.exists("/x/y/z"));
        renamed.remove();
        assertFalse(files.exists("/dir/b.txt"));
        ((FileOrDirectory) dir).recursiveRemove();
        // x is removed through a fresh lookup, which leaves hello.txt as the root's only entry
        // again.
        factory.getFileOrDirectoryFor(root.resolve("x")).recursiveRemove();
        assertEquals("[hello.txt]", names(top.getDirectoryContents()).toString());
    }

    @Test
    public void copiesWithinTheServer() throws Exception {
        FileOrDirectory top = factory.getFileOrDirectoryFor(new URI("ftp://backup@127.0.0.1:" + server.getServerControlPort() + "/"));
        File hello = (File) factory.getFileOrDirectoryFor(top.toURI().resolve("hello.txt"));
        // A read stream on one file stays open while a write stream on another file of the same
        // server is used, so both transfers run at once; the copy goes byte by byte.
        InputStream in = hello.getReadStream();
        File copy = top.createFileInDirectory("copy.txt");
        OutputStream out = copy.getWriteStream();
        for (int b; (b = in.read()) >= 0;) {
            out.write(b);
        }
        out.close();
        in.close();
        assertEquals("hello", read(copy));
    }

    @Test
    public void descriptorTestPassesAndFails() throws Exception {
        descriptor.test();
        FTPDeviceDescriptorImpl wrong = new FTPDeviceDescriptorImpl("127.0.0.1", server.getServerControlPort(), "backup", "wrong");
        try {
            wrong.test();
            fail("logged in with a wrong password");
        } catch (TestException e) {
            // The failure message must name the user "backup", and indexOf greater than 0 also
            // requires the name to appear after the first character.
            assertTrue(e.collateMessages(), e.collateMessages().indexOf("backup") > 0);
        }
    }
}
