/*
 * Names an entry on an FTP server by a normalized absolute path and keeps the FTPFile the server
 * listed for it, found when first needed by listing the parent directory. The looked flag marks
 * that lookup as done, so a missing entry is listed once, not on every call; writes and creations
 * reset it. Each command takes the device's lock, gets the shared connection from device.client()
 * and drops that connection after an IOException. Read and write streams run on a new FTPDevice of
 * their own, whose connection closes with the stream. FTPAttributes combines the listed values
 * with the server's MDTM and MFMT commands.
 */
package tcdc.common.beans.device;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.log4j.Logger;

import tcdc.common.beans.descriptor.FTPDeviceDescriptor;
import tcdc.common.beans.device.attributes.Attributes;
import tcdc.common.beans.device.attributes.LinkInfo;
import tcdc.common.exception.CommonException;
import tcdc.common.exception.CreateException;
import tcdc.common.exception.FileOpException;

/**
 * A file or directory on an FTP server, named by its absolute path there. What the server lists
 * for it is looked up when first needed.
 */
public class FTPFileOrDirectory extends AbstractFileOrDirectory<FTPDevice> {

    private static final long serialVersionUID = 1L;
    private static final Logger logger = Logger.getLogger(FTPFileOrDirectory.class);
    /**
     * Unix-style listings show a link as "name -> target".
     */
    private static final String LINK_ARROW = " -> ";

    private final String path;
    /**
     * The parent listing's record for this path; null when not yet looked up or not there.
     */
    private FTPFile info;
    /**
     * True once info has been looked up, even when nothing was found.
     */
    private boolean looked;

    FTPFileOrDirectory(FTPDevice device, String path, FTPFile info) {
        super(device);
        this.path = path;
        this.info = info;
        this.looked = info != null;
    }

    /**
     * An absolute path with single separators and no trailing one.
     */
    static String normalize(String path) {
        // "a//b/" becomes "/a//b/", then "/a/b/", then "/a/b"; null or "" becomes "/".
        String p = ("/" + (path == null ? "" : path)).replaceAll("/+", "/");
        return p.length() > 1 && p.endsWith("/") ? p.substring(0, p.length() - 1) : p;
    }

    protected boolean isRoot() {
        return path.equals("/");
    }

    private String parentPath() {
        int slash = path.lastIndexOf('/');
        // "/a" has its slash at 0 and gives "/"; "/a/b" gives "/a".
        return slash <= 0 ? "/" : path.substring(0, slash);
    }

    protected FTPFileOrDirectory child(String name) {
        // At the root the name is joined without a doubled slash.
        return new FTPFileOrDirectory(device, isRoot() ? "/" + name : path + "/" + name, null);
    }

    protected FTPFileOrDirectory parent() {
        return new FTPFileOrDirectory(device, parentPath(), null);
    }

    /**
     * The listing entry for a name, with a link's target split off when the server leaves it in
     * the name and the descriptor asks for explicit link parsing.
     */
    private FTPFileOrDirectory child(FTPFile file) {
        String name = file.getName();
        // For "docs -> /srv/docs" the record gets link "/srv/docs", the link type and the name
        // "docs"; a name starting with the arrow is not split. The FTPFile itself is changed.
        if (device.getFTPDescriptor().getPerformExplicitLinkParsing() && name.indexOf(LINK_ARROW) > 0) {
            file.setLink(name.substring(name.indexOf(LINK_ARROW) + LINK_ARROW.length()));
            file.setType(FTPFile.SYMBOLIC_LINK_TYPE);
            file.setName(name.substring(0, name.indexOf(LINK_ARROW)));
        }
        // The path goes through child(String) so that names under the root join correctly.
        return new FTPFileOrDirectory(device, child(file.getName()).path, file);
    }

    /**
     * What the server lists for this entry, or null when it is missing.
     */
    private FTPFile info() throws FileOpException {
        // The root has no parent listing, so it is never looked up; any other entry lists its
        // parent at most once until looked is reset.
        if (!looked && !isRoot()) {
            FTPFileOrDirectory parent = parent();
            FTPFile[] files = device.list(parent.path);
            for (int i = 0; i < files.length; i++) {
                // Compared after link splitting, so a link listed as "name -> target" still
                // matches its path; the loop does not stop, so the last match wins.
                if (files[i] != null && parent.child(files[i]).path.equals(path)) {
                    info = files[i];
                }
            }
            looked = true;
        }
        return info;
    }

    /**
     * For isFile and isDirectory, which cannot throw: a failed lookup is logged and reads as "not
     * there".
     */
    private FTPFile quietInfo() {
        try {
            return info();
        } catch (FileOpException e) {
            logger.warn("Unable to look up " + path, e);
            return null;
        }
    }

    private FileOpException failure(String what, FTPClient client) {
        // The server's last reply is added when a client is given.
        return new FileOpException("Unable to " + what + " " + path + " on "
                + device.getFTPDescriptor().getHostName() + (client != null ? ": " + client.getReplyString() : ""));
    }

    public String getName() {
        return isRoot() ? "/" : path.substring(path.lastIndexOf('/') + 1);
    }

    public String getFullName() {
        return path;
    }

    public boolean exists() throws FileOpException {
        // The root counts as existing without asking the server.
        return isRoot() || info() != null;
    }

    public boolean isFile() {
        FTPFile f = quietInfo();
        return f != null && f.isFile();
    }

    public boolean isDirectory() {
        if (isRoot()) {
            return true;
        }
        FTPFile f = quietInfo();
        return f != null && f.isDirectory();
    }

    public Attributes getAttributes() throws CommonException {
        return new FTPAttributes(info());
    }

    public Entry rename(String newName) throws CommonException {
        String target = normalize(parentPath() + "/" + newName);
        // The device's own methods lock the same object, so no other entry's command can
        // interleave on the shared connection.
        synchronized (device) {
            try {
                FTPClient client = device.client();
                if (!client.rename(path, target)) {
                    throw failure("rename", client);
                }
            } catch (IOException e) {
                // Dropping the connection makes the next client() call log in again.
                device.disconnect();
                throw new FileOpException("Unable to rename " + path, e);
            }
        }
        return new FTPFileOrDirectory(device, target, null);
    }

    public void remove() throws CommonException {
        // Decided before taking the lock; RMD is sent for a normal directory, DELE for anything
        // else.
        boolean directory = isNormalDirectory();
        synchronized (device) {
            try {
                FTPClient client = device.client();
                if (!(directory ? client.removeDirectory(path) : client.deleteFile(path))) {
                    throw failure("remove", client);
                }
            } catch (IOException e) {
                device.disconnect();
                throw new FileOpException("Unable to remove " + path, e);
            }
        }
        // Only info is cleared; if looked was already true, exists() now reports false without
        // asking the server.
        info = null;
    }

    public URI toURI() throws MalformedURLException {
        FTPDeviceDescriptor d = device.getFTPDescriptor();
        try {
            // The URI carries the username but no password.
            return new URI("ftp", d.getUsername() == null || d.getUsername().length() == 0 ? null : d.getUsername(),
                    d.getHostName(), d.getPort(), path, null, null);
        } catch (URISyntaxException e) {
            throw new MalformedURLException("Unable to make a URI for " + path + ": " + e.getMessage());
        }
    }

    public long size() throws CommonException {
        FTPFile f = info();
        // A missing entry reports size 0.
        return f == null ? 0 : f.getSize();
    }

    /**
     * The stream of a transfer, on a connection of its own so that other entries can use the
     * device's meanwhile; closing it ends the transfer and that connection.
     */
    public InputStream getReadStream() throws CommonException {
        synchronized (device) {
            // A fresh FTPDevice with the same descriptor opens its own connection; the device's
            // lock is held only while the transfer is being opened.
            final FTPDevice transfer = new FTPDevice(device.getFTPDescriptor());
            try {
                final FTPClient client = transfer.client();
                // Null means the server refused the transfer; its reply is read before that
                // connection is closed.
                InputStream in = client.retrieveFileStream(path);
                if (in == null) {
                    FileOpException failed = failure("read", client);
                    transfer.disconnect();
                    throw failed;
                }
                return new FilterInputStream(in) {
                    public void close() throws IOException {
                        try {
                            super.close();
                            // After the data stream closes, completePendingCommand reads the
                            // server's final reply; the transfer connection is closed even when
                            // that fails.
                            completeTransfer(client);
                        } finally {
                            transfer.disconnect();
                        }
                    }
                };
            } catch (IOException e) {
                transfer.disconnect();
                throw new FileOpException("Unable to read " + path, e);
            }
        }
    }

    public OutputStream getWriteStream() throws CommonException {
        synchronized (device) {
            final FTPDevice transfer = new FTPDevice(device.getFTPDescriptor());
            try {
                final FTPClient client = transfer.client();
                OutputStream out = client.storeFileStream(path);
                if (out == null) {
                    FileOpException failed = failure("write", client);
                    transfer.disconnect();
                    throw failed;
                }
                // The next info() lists the parent again and sees the new file and size.
                looked = false;
                return new FilterOutputStream(out) {
                    // Hands the whole block to the underlying stream instead of
                    // FilterOutputStream's default of writing byte by byte.
                    public void write(byte[] b, int off, int len) throws IOException {
                        out.write(b, off, len);
                    }

                    public void close() throws IOException {
                        try {
                            super.close();
                            completeTransfer(client);
                        } finally {
                            transfer.disconnect();
                        }
                    }
                };
            } catch (IOException e) {
                transfer.disconnect();
                throw new FileOpException("Unable to write " + path, e);
            }
        }
    }

    private void completeTransfer(FTPClient client) throws IOException {
        synchronized (device) {
            // A false result means the server did not confirm the transfer; this surfaces from the
            // stream's close().
            if (!client.completePendingCommand()) {
                throw new IOException("The transfer of " + path + " failed: " + client.getReplyString());
            }
        }
    }

    protected List<FileOrDirectory> list() throws CommonException {
        FTPFile[] files = device.list(path);
        List<FileOrDirectory> contents = new ArrayList<FileOrDirectory>(files.length);
        for (int i = 0; i < files.length; i++) {
            // Null records and the "." and ".." entries are left out.
            if (files[i] != null && !files[i].getName().equals(".") && !files[i].getName().equals("..")) {
                // Each child carries its listing record, so it needs no lookup of its own.
                contents.add(child(files[i]));
            }
        }
        return contents;
    }

    public File createFileInDirectory(String name) throws CreateException {
        FTPFileOrDirectory created = child(name);
        synchronized (device) {
            try {
                // exists() may list the parent; an existing file is returned without a change.
                if (!created.exists()) {
                    FTPClient client = device.client();
                    if (!client.storeFile(created.path, new ByteArrayInputStream(new byte[0]))) {
                        throw new CreateException("Unable to create " + created.path + ": " + client.getReplyString());
                    }
                    // The new file's record is looked up again when next needed.
                    created.looked = false;
                }
            } catch (IOException e) {
                device.disconnect();
                throw new CreateException("Unable to create " + created.path, e);
            } catch (FileOpException e) {
                throw new CreateException("Unable to create " + created.path, e);
            }
        }
        return created;
    }

    public Directory createDirectoryInDirectory(String name) throws CreateException {
        FTPFileOrDirectory created = child(name);
        synchronized (device) {
            try {
                FTPClient client = device.client();
                // A refused MKD is still a success when the directory is already there; that check
                // lists the parent under the lock.
                if (!client.makeDirectory(created.path) && !created.isDirectory()) {
                    throw new CreateException("Unable to create the directory " + created.path + ": "
                            + client.getReplyString());
                }
            } catch (IOException e) {
                device.disconnect();
                throw new CreateException("Unable to create the directory " + created.path, e);
            }
        }
        created.looked = false;
        return created;
    }

    public String toString() {
        return "ftp://" + device.getFTPDescriptor().getHostName() + path;
    }

    /**
     * What an FTP listing tells: the modification time, the owner's permissions and links. A
     * file's modification time is read to the second with MDTM, where the server answers it, and
     * set with MFMT, where the server has it.
     */
    class FTPAttributes extends EntryAttributes {

        FTPAttributes(FTPFile file) throws FileOpException {
            // The write mask depends on the server and is set below.
            readCapabilities = LAST_MODIFIED_DATE | IS_READABLE | IS_WRITABLE | IS_EXECUTABLE | LINK_INFO;
            if (file != null) {
                // The listing's time is replaced below by MDTM's answer for a file, when the
                // server gives one.
                lastModifiedDate = file.getTimestamp();
                readable = file.hasPermission(FTPFile.USER_ACCESS, FTPFile.READ_PERMISSION);
                writable = file.hasPermission(FTPFile.USER_ACCESS, FTPFile.WRITE_PERMISSION);
                executable = file.hasPermission(FTPFile.USER_ACCESS, FTPFile.EXECUTE_PERMISSION);
                if (file.isSymbolicLink()) {
                    linkInfo = new LinkInfo(true, file.getLink());
                }
            }
            synchronized (device) {
                try {
                    FTPClient client = device.client();
                    // Only the modification time can be written, and only where the server
                    // announces MFMT; otherwise the mask is 0 and every setter throws.
                    writeCapabilities = client.hasFeature("MFMT") ? LAST_MODIFIED_DATE : 0;
                    // MDTM is only asked for files; mdtmCalendar gives null when there is no
                    // usable answer.
                    Calendar exact = file != null && file.isFile() ? client.mdtmCalendar(path) : null;
                    if (exact != null) {
                        lastModifiedDate = exact;
                    }
                } catch (IOException e) {
                    device.disconnect();
                    throw new FileOpException("Unable to read the attributes of " + path, e);
                }
            }
        }

        protected void write(long capability, Object value) throws CommonException {
            // MFMT takes the time as digits in GMT; 14:30:05 GMT ends in "143005".
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            synchronized (device) {
                try {
                    FTPClient client = device.client();
                    // set() lets only LAST_MODIFIED_DATE through, so value is always the new
                    // modification time.
                    if (!client.setModificationTime(path, format.format(((Calendar) value).getTime()))) {
                        throw failure("set the modification time of", client);
                    }
                } catch (IOException e) {
                    device.disconnect();
                    throw new FileOpException("Unable to set the modification time of " + path, e);
                }
            }
        }
    }
}
