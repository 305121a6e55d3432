/*
 * Keeps one logged-in FTPClient per device, created on first use and reused while it answers.
 * client(), disconnect() and list() synchronize on the device, and entries take the same lock
 * around their own commands, so only one command uses the connection at a time. A connection idle
 * for over thirty seconds is checked with NOOP and replaced when dead; list() and the entries drop
 * the connection after an IOException so that the next client() call opens a new one. Entries make
 * a separate FTPDevice for each file transfer.
 */
package tcdc.common.beans.device;

import java.io.IOException;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.log4j.Logger;

import tcdc.common.beans.descriptor.FTPDeviceDescriptor;
import tcdc.common.exception.FileOpException;

/**
 * An FTP server, through one commons-net FTPClient connection opened when first needed. Entries
 * use the connection while holding the device's lock; a file's transfer has a connection of its
 * own.
 */
public class FTPDevice extends Device {

    private static final long serialVersionUID = 1L;
    private static final Logger logger = Logger.getLogger(FTPDevice.class);

    /**
     * After this long unused, the connection is checked before use (servers drop idle ones).
     */
    private static final long IDLE_CHECK_MILLIS = 30 * 1000;

    /**
     * Transient, so a deserialized device starts with no connection and client() connects again.
     */
    private transient FTPClient client;
    private transient long lastUsed;

    public FTPDevice(FTPDeviceDescriptor descriptor) {
        super(descriptor);
    }

    FTPDeviceDescriptor getFTPDescriptor() {
        return (FTPDeviceDescriptor) getDescriptor();
    }

    /**
     * The logged in connection, made anew when there is none.
     */
    synchronized FTPClient client() throws IOException {
        if (client != null && client.isConnected()) {
            // Used within the last thirty seconds: reuse it without a round trip to the server.
            if (System.currentTimeMillis() - lastUsed < IDLE_CHECK_MILLIS) {
                lastUsed = System.currentTimeMillis();
                return client;
            }
            try {
                // A false NOOP reply or an IOException both fall through to disconnect and a new
                // login.
                if (client.sendNoOp()) {
                    lastUsed = System.currentTimeMillis();
                    return client;
                }
            } catch (IOException e) {
                logger.debug("The idle FTP connection is gone, connecting again", e);
            }
            disconnect();
        }
        FTPDeviceDescriptor d = getFTPDescriptor();
        FTPClient c = new FTPClient();
        c.setAutodetectUTF8(true);
        // The descriptor's timeout is in seconds, e.g. 20 becomes 20000 ms for both connecting and
        // later replies; zero or less leaves the library defaults.
        if (d.getTimeout() > 0) {
            c.setConnectTimeout(d.getTimeout() * 1000);
            c.setDefaultTimeout(d.getTimeout() * 1000);
        }
        c.connect(d.getHostName(), d.getPort() > 0 ? d.getPort() : FTP.DEFAULT_PORT);
        // The socket is closed before throwing so a refused connection does not stay open.
        if (!FTPReply.isPositiveCompletion(c.getReplyCode())) {
            String reply = c.getReplyString();
            c.disconnect();
            throw new IOException("The FTP server " + d.getHostName() + " refused the connection: " + reply);
        }
        // An empty or null username logs in as "anonymous"; a null password is sent as "".
        String user = d.getUsername() == null || d.getUsername().length() == 0 ? "anonymous" : d.getUsername();
        if (!c.login(user, d.getPassword() == null ? "" : d.getPassword())) {
            String reply = c.getReplyString();
            c.disconnect();
            throw new IOException("Unable to log in to " + d.getHostName() + " as " + user + ": " + reply);
        }
        // commons-net resets to active mode on connect, so passive mode has to be chosen after
        // connecting.
        if (d.isPassive()) {
            c.enterLocalPassiveMode();
        }
        // Binary type sends bytes unchanged instead of translating line ends.
        c.setFileType(FTP.BINARY_FILE_TYPE);
        // Stored only after every step succeeded, so a failed attempt leaves client as it was
        // after disconnect.
        client = c;
        lastUsed = System.currentTimeMillis();
        return c;
    }

    /**
     * Closes the connection, if open.
     */
    public synchronized void disconnect() {
        if (client != null) {
            try {
                if (client.isConnected()) {
                    try {
                        // Logout is tried first, but the socket is closed even when it fails;
                        // errors are only logged and the field is cleared either way.
                        client.logout();
                    } finally {
                        client.disconnect();
                    }
                }
            } catch (IOException e) {
                logger.debug("Error closing the FTP connection", e);
            }
            client = null;
        }
    }

    /**
     * The listing of a directory; a failure drops the connection so that the next call makes a
     * new one.
     */
    synchronized FTPFile[] list(String path) throws FileOpException {
        try {
            FTPFile[] files = client().listFiles(path);
            // A null listing is turned into an empty array so callers can loop without a check.
            return files == null ? new FTPFile[0] : files;
        } catch (IOException e) {
            disconnect();
            throw new FileOpException("Unable to list " + path + " on " + getFTPDescriptor().getHostName(), e);
        }
    }

    public FileOrDirectory getRoot() {
        return new FTPFileOrDirectory(this, "/", null);
    }

    public FileOrDirectory getFileOrDirectoryNamedByPath(String path) {
        return new FTPFileOrDirectory(this, FTPFileOrDirectory.normalize(path), null);
    }
}
