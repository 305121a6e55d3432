/*
 * Wraps one entry of a Windows share, named by its smb URL with any trailing slash removed, and
 * builds a fresh SmbFile through the device for each operation instead of holding one. Navigation
 * works on that URL string: a child appends "/name", a parent cuts back to the last slash, and
 * listing wraps each SmbFile jcifs returns. Each failing jcifs call goes through failure(), which
 * turns an access-denied status into AccessDeniedException and anything else into FileOpException.
 * CIFSAttributes reads times and DOS flags once, when built, and writes single attributes back
 * through the same entry.
 */
package tcdc.common.beans.device;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;
import jcifs.smb.SmbFileOutputStream;

import tcdc.common.beans.device.attributes.Attributes;
import tcdc.common.exception.CommonException;
import tcdc.common.exception.CreateException;
import tcdc.common.exception.FileOpException;

/**
 * A file or directory on a Windows share, named by its smb URL (without a trailing slash).
 */
public class CIFSFileOrDirectory extends AbstractFileOrDirectory<CIFSDevice> {

    private static final long serialVersionUID = 1L;

    /**
     * Kept without a trailing slash so that getName, parent and rename can cut at the last slash;
     * smb() and list() put the slash back where jcifs needs it.
     */
    private final String url;

    CIFSFileOrDirectory(CIFSDevice device, SmbFile file) {
        super(device);
        String name = file.getPath();
        this.url = name.endsWith("/") ? name.substring(0, name.length() - 1) : name;
    }

    protected boolean isRoot() {
        return (url + "/").equalsIgnoreCase(device.getCIFSDescriptor().getShareURL());
    }

    /**
     * jcifs wants the slash on a share or directory it lists.
     */
    private SmbFile smb() throws FileOpException {
        // Any entry other than the share itself is addressed without the slash.
        return device.smbFile(isRoot() ? url + "/" : url);
    }

    protected CIFSFileOrDirectory child(String name) throws FileOpException {
        return new CIFSFileOrDirectory(device, device.smbFile(url + "/" + name));
    }

    protected Entry parent() throws FileOpException {
        return new CIFSFileOrDirectory(device, device.smbFile(url.substring(0, url.lastIndexOf('/') + 1)));
    }

    private FileOpException failure(String what, IOException e) {
        // Telling a refusal apart by its NT status lets callers catch AccessDeniedException on its
        // own; every other IOException becomes a plain FileOpException with the same wording.
        if (e instanceof SmbException && ((SmbException) e).getNtStatus() == SmbException.NT_STATUS_ACCESS_DENIED) {
            return new AccessDeniedException("Access denied: unable to " + what + " " + url, e);
        }
        return new FileOpException("Unable to " + what + " " + url, e);
    }

    public String getName() {
        return url.substring(url.lastIndexOf('/') + 1);
    }

    public String getFullName() {
        return url;
    }

    public boolean exists() throws FileOpException {
        try {
            return smb().exists();
        } catch (SmbException e) {
            throw failure("look up", e);
        }
    }

    public boolean isFile() {
        // Any failure, including a bad URL or no connection, reads as "not a file", so an
        // unreachable entry is neither a file nor a directory.
        try {
            return smb().isFile();
        } catch (Exception e) {
            return false;
        }
    }

    public boolean isDirectory() {
        try {
            return smb().isDirectory();
        } catch (Exception e) {
            return false;
        }
    }

    public Attributes getAttributes() throws CommonException {
        return new CIFSAttributes();
    }

    public Entry rename(String newName) throws CommonException {
        // The new name stays in the same directory: the part up to the last slash plus newName.
        SmbFile target = device.smbFile(url.substring(0, url.lastIndexOf('/') + 1) + newName);
        try {
            smb().renameTo(target);
        } catch (SmbException e) {
            throw failure("rename", e);
        }
        // The returned handle names the new URL; this handle still names the old one.
        return new CIFSFileOrDirectory(device, target);
    }

    /**
     * jcifs removes a directory with everything in it.
     */
    public void remove() throws CommonException {
        try {
            // A directory is deleted through its slash form; when isDirectory fails quietly it
            // reports false and the bare URL is used.
            device.smbFile(isDirectory() ? url + "/" : url).delete();
        } catch (SmbException e) {
            throw failure("remove", e);
        }
    }

    public URI toURI() throws MalformedURLException {
        String rest = url.substring("smb://".length());
        int slash = rest.indexOf('/');
        try {
            return new URI("smb", slash < 0 ? rest : rest.substring(0, slash), slash < 0 ? "/" : rest.substring(slash), null);
        } catch (URISyntaxException e) {
            throw new MalformedURLException("Unable to make a URI for " + url + ": " + e.getMessage());
        }
    }

    public long size() throws CommonException {
        try {
            return smb().length();
        } catch (SmbException e) {
            throw failure("get the size of", e);
        }
    }

    public InputStream getReadStream() throws CommonException {
        try {
            // Each stream opens on a fresh SmbFile; the caller owns it and must close it.
            return new SmbFileInputStream(smb());
        } catch (IOException e) {
            throw failure("read", e);
        }
    }

    public OutputStream getWriteStream() throws CommonException {
        try {
            return new SmbFileOutputStream(smb());
        } catch (IOException e) {
            throw failure("write", e);
        }
    }

    protected List<FileOrDirectory> list() throws CommonException {
        SmbFile[] files;
        try {
            // Listed with the slash, as jcifs needs for a directory; each child's own trailing
            // slash is trimmed by the constructor.
            files = device.smbFile(url + "/").listFiles();
        } catch (SmbException e) {
            throw failure("list", e);
        }
        List<FileOrDirectory> contents = new ArrayList<FileOrDirectory>(files.length);
        for (int i = 0; i < files.length; i++) {
            contents.add(new CIFSFileOrDirectory(device, files[i]));
        }
        return contents;
    }

    public File createFileInDirectory(String name) throws CreateException {
        return create(name, false);
    }

    public Directory createDirectoryInDirectory(String name) throws CreateException {
        return create(name, true);
    }

    /**
     * Creates a file or directory of that name in this directory, if not there yet.
     */
    private CIFSFileOrDirectory create(String name, boolean directory) throws CreateException {
        // Built before the try so both catch branches report the same message.
        String what = "Unable to create " + (directory ? "the directory " : "") + name + " in " + url;
        try {
            CIFSFileOrDirectory created = child(name);
            // An existing directory or file is returned unchanged; only a missing one is made, a
            // directory with mkdir on its slash form, a file with createNewFile.
            if (directory && !created.isDirectory()) {
                device.smbFile(created.url + "/").mkdir();
            } else if (!directory && !created.exists()) {
                created.smb().createNewFile();
            }
            return created;
        } catch (IOException e) {
            throw new CreateException(what, e);
        } catch (FileOpException e) {
            throw new CreateException(what, e);
        }
    }

    /**
     * remove() takes everything below along.
     */
    public void recursiveRemove() throws CommonException {
        remove();
    }

    /**
     * The times and DOS flags of the share's entry.
     */
    class CIFSAttributes extends EntryAttributes {

        CIFSAttributes() throws FileOpException {
            // IS_READABLE is read but not in the write mask, so setIsReadable fails in
            // EntryAttributes.set before any call to the share.
            readCapabilities = CREATION_DATE | LAST_MODIFIED_DATE | IS_READABLE | IS_WRITABLE | IS_HIDDEN | IS_SYSTEM
                    | IS_ARCHIVE_FLAG_SET;
            writeCapabilities = CREATION_DATE | LAST_MODIFIED_DATE | IS_WRITABLE | IS_HIDDEN | IS_SYSTEM
                    | IS_ARCHIVE_FLAG_SET;
            try {
                SmbFile file = smb();
                // A missing entry keeps null dates and false flags, while both capability masks
                // stay set.
                if (!file.exists()) {
                    return;
                }
                creationDate = calendar(file.createTime());
                lastModifiedDate = calendar(file.lastModified());
                readable = file.canRead();
                writable = file.canWrite();
                int attributes = file.getAttributes();
                // Each DOS flag is one bit of the attribute mask jcifs returns.
                hidden = (attributes & SmbFile.ATTR_HIDDEN) != 0;
                system = (attributes & SmbFile.ATTR_SYSTEM) != 0;
                archive = (attributes & SmbFile.ATTR_ARCHIVE) != 0;
            } catch (SmbException e) {
                throw failure("read the attributes of", e);
            }
        }

        protected void write(long capability, Object value) throws CommonException {
            try {
                SmbFile file = smb();
                if (capability == CREATION_DATE) {
                    file.setCreateTime(((Calendar) value).getTimeInMillis());
                } else if (capability == LAST_MODIFIED_DATE) {
                    file.setLastModified(((Calendar) value).getTimeInMillis());
                } else if (capability == IS_WRITABLE) {
                    // The writable flag maps onto the share's read-only attribute: true clears it,
                    // false sets it.
                    if (((Boolean) value).booleanValue()) {
                        file.setReadWrite();
                    } else {
                        file.setReadOnly();
                    }
                } else {
                    // EntryAttributes.set only calls write for capabilities in writeCapabilities,
                    // so anything past the three checks above is hidden, system or archive.
                    int bit = capability == IS_HIDDEN ? SmbFile.ATTR_HIDDEN
                            : capability == IS_SYSTEM ? SmbFile.ATTR_SYSTEM : SmbFile.ATTR_ARCHIVE;
                    // Read, change one bit, write back: clearing hidden keeps the system and
                    // archive bits as they were.
                    int attributes = file.getAttributes();
                    file.setAttributes(((Boolean) value).booleanValue() ? attributes | bit : attributes & ~bit);
                }
            } catch (SmbException e) {
                throw failure("set the attributes of", e);
            }
        }
    }
}
