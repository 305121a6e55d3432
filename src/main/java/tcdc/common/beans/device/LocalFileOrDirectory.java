/*
 * Wraps one java.io.File that belongs to a LocalDevice. Navigation (child, parent, rename) and
 * listing each return new handles on the same device, and reads and writes go straight to the
 * file. The nested LocalAttributes reads times, the link target, permissions, ids and DOS flags
 * through java.nio once, at construction. It writes changes back one capability at a time through
 * write, with masks set by the views the default file system supports. Existence, attribute, id
 * and time queries act on a link itself and do not follow it.
 */
package tcdc.common.beans.device;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.LinkOption;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributeView;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.DosFileAttributes;
import java.nio.file.attribute.FileTime;
import java.nio.file.attribute.PosixFilePermission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Set;

import tcdc.common.beans.device.attributes.Attributes;
import tcdc.common.beans.device.attributes.LinkInfo;
import tcdc.common.exception.CommonException;
import tcdc.common.exception.CreateException;
import tcdc.common.exception.FileOpException;
import tcdc.common.factory.URIFactory;

/**
 * A file or directory of the local file system, through java.io and java.nio.
 */
public class LocalFileOrDirectory extends AbstractFileOrDirectory<LocalDevice> {

    private static final long serialVersionUID = 1L;
    private static final LinkOption NOFOLLOW = LinkOption.NOFOLLOW_LINKS;

    private final java.io.File file;

    LocalFileOrDirectory(LocalDevice device, java.io.File file) {
        super(device);
        this.file = file;
    }

    /**
     * toPath throws an unchecked InvalidPathException for names the default file system cannot
     * hold; it is turned into the checked FileOpException that callers already handle.
     */
    private Path path() throws FileOpException {
        try {
            return file.toPath();
        } catch (InvalidPathException e) {
            throw new FileOpException("Invalid path " + file, e);
        }
    }

    protected LocalFileOrDirectory child(String name) {
        return new LocalFileOrDirectory(device, new java.io.File(file, name));
    }

    protected boolean isRoot() {
        // True at the device's mount point, and also at any path that has no parent, such as a
        // file-system root. There parent() would wrap a null file.
        return file.equals(device.getRootFile()) || file.getParentFile() == null;
    }

    protected Entry parent() {
        return new LocalFileOrDirectory(device, file.getParentFile());
    }

    public String getName() {
        // A file-system root such as "/" has an empty name, so its whole path is used instead.
        return file.getName().length() == 0 ? file.getPath() : file.getName();
    }

    public String getFullName() {
        return file.getPath();
    }

    /**
     * True also for a link whose target is missing.
     */
    public boolean exists() throws FileOpException {
        return Files.exists(path(), NOFOLLOW);
    }

    public boolean isFile() {
        return file.isFile();
    }

    public boolean isDirectory() {
        return file.isDirectory();
    }

    public boolean isNormalDirectory() {
        // isDirectory follows links, so a link to a directory is a directory but not a normal one.
        return file.isDirectory() && !Files.isSymbolicLink(file.toPath());
    }

    public Attributes getAttributes() throws CommonException {
        return new LocalAttributes(path());
    }

    public Entry rename(String newName) throws CommonException {
        java.io.File target = new java.io.File(file.getParentFile(), newName);
        // The check does not follow links, so a dangling link also blocks the name. Without
        // options, Files.move would also refuse an existing target, but this check gives the
        // clearer message.
        if (Files.exists(target.toPath(), NOFOLLOW)) {
            throw new FileOpException("Unable to rename " + file + ", " + target + " exists already");
        }
        try {
            Files.move(path(), target.toPath());
        } catch (IOException e) {
            throw new FileOpException("Unable to rename " + file + " to " + newName, e);
        }
        return new LocalFileOrDirectory(device, target);
    }

    public void remove() throws CommonException {
        try {
            // Removes a link rather than its target, and throws for a directory that is not empty.
            Files.delete(path());
        } catch (IOException e) {
            throw new FileOpException("Unable to remove " + file, e);
        }
    }

    public URI toURI() throws UnknownHostException, MalformedURLException {
        try {
            return URIFactory.getFactory().constructURIForPath(device.getHost(), getFullName());
        } catch (URISyntaxException e) {
            throw new MalformedURLException("Unable to make a URI for " + file + ": " + e.getMessage());
        }
    }

    public long size() {
        // java.io.File.length gives 0 for a missing file rather than failing.
        return file.length();
    }

    public InputStream getReadStream() throws CommonException {
        try {
            return new FileInputStream(file);
        } catch (FileNotFoundException e) {
            throw openFailure(e);
        }
    }

    public OutputStream getWriteStream() throws CommonException {
        try {
            // FileOutputStream truncates an existing file or creates a missing one. The parent
            // directory must already exist.
            return new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            throw openFailure(e);
        }
    }

    private FileOpException openFailure(FileNotFoundException e) {
        // FileNotFoundException covers both a missing file and a refused open, so a regular file
        // that exists is taken to mean the access was denied. A missing path or a directory gets
        // the general error.
        if (file.exists() && !file.isDirectory()) {
            return new AccessDeniedException("Access to " + file + " is denied", e);
        }
        return new FileOpException("Unable to open " + file, e);
    }

    /**
     * The entries in name order.
     */
    protected List<FileOrDirectory> list() throws CommonException {
        // java.io.File.list returns null both for a path that is not a directory and for an
        // unreadable directory. The isDirectory test tells the two apart.
        String[] names = file.list();
        if (names == null) {
            if (!file.isDirectory()) {
                throw new FileOpException(file + " is not a directory");
            }
            throw new AccessDeniedException("Access to the directory " + file + " is denied");
        }
        // String order is case-sensitive and by char value, so "B" sorts before "a".
        Arrays.sort(names);
        List<FileOrDirectory> contents = new ArrayList<FileOrDirectory>(names.length);
        for (int i = 0; i < names.length; i++) {
            contents.add(child(names[i]));
        }
        return contents;
    }

    public File createFileInDirectory(String name) throws CreateException {
        LocalFileOrDirectory created = child(name);
        try {
            // createNewFile returns false when the name already exists. That result is not
            // checked, so an existing entry is returned as is.
            created.file.createNewFile();
        } catch (IOException e) {
            throw new CreateException("Unable to create the file " + created.file, e);
        }
        return created;
    }

    public Directory createDirectoryInDirectory(String name) throws CreateException {
        LocalFileOrDirectory created = child(name);
        // mkdir creates no missing parents. It returns false for an existing directory, which is
        // accepted here.
        if (!created.file.mkdir() && !created.file.isDirectory()) {
            throw new CreateException("Unable to create the directory " + created.file);
        }
        return created;
    }

    public java.io.File getDelegate() {
        return file;
    }

    /**
     * Attributes read with java.nio: times, links, the owner's permissions, uid and gid where the
     * file system is POSIX, the DOS flags where it is DOS-like.
     */
    static class LocalAttributes extends EntryAttributes {

        /**
         * Read once per class load from the default file system, so the masks below describe that
         * file system whatever the path.
         */
        private static final Set<String> VIEWS = FileSystems.getDefault().supportedFileAttributeViews();
        /**
         * Changing a file's owner or group through unix:uid/gid needs the superuser; root is
         * detected through the user.name property.
         */
        private static final boolean IS_ROOT = "root".equals(System.getProperty("user.name"));

        /**
         * DOS flags where the file system is not POSIX (Linux offers a DOS view over extended
         * attributes, which is not what the flags mean there).
         */
        private static final boolean DOS = VIEWS.contains("dos") && !VIEWS.contains("posix");

        private final Path path;

        LocalAttributes(Path path) throws FileOpException {
            this.path = path;
            // Basic attributes and Files.isReadable/isWritable/isExecutable/isHidden work on any
            // file system, so these are always readable.
            readCapabilities = CREATION_DATE | LAST_MODIFIED_DATE | LAST_ACCESS_DATE | LINK_INFO | IS_READABLE
                    | IS_WRITABLE | IS_EXECUTABLE | IS_HIDDEN;
            writeCapabilities = LAST_MODIFIED_DATE | LAST_ACCESS_DATE | LINK_CREATION;
            if (VIEWS.contains("posix")) {
                // Only with the posix view can the owner's permission bits be set, which write
                // does in its last branch.
                writeCapabilities |= IS_READABLE | IS_WRITABLE | IS_EXECUTABLE;
            }
            if (VIEWS.contains("unix")) {
                readCapabilities |= OWNER_ID | GROUP_ID;
                if (IS_ROOT) {
                    writeCapabilities |= OWNER_ID | GROUP_ID;
                }
            }
            if (DOS) {
                readCapabilities |= IS_SYSTEM | IS_ARCHIVE_FLAG_SET;
                writeCapabilities |= CREATION_DATE | IS_HIDDEN | IS_SYSTEM | IS_ARCHIVE_FLAG_SET;
            }
            // For a missing path the masks are still set, but no values are read and no exception
            // is thrown.
            if (!Files.exists(path, NOFOLLOW)) {
                return;
            }
            try {
                BasicFileAttributes basic = Files.readAttributes(path, BasicFileAttributes.class, NOFOLLOW);
                creationDate = calendar(basic.creationTime().toMillis());
                lastModifiedDate = calendar(basic.lastModifiedTime().toMillis());
                lastAccessDate = calendar(basic.lastAccessTime().toMillis());
                if (basic.isSymbolicLink()) {
                    linkInfo = new LinkInfo(true, Files.readSymbolicLink(path).toString());
                }
                if (VIEWS.contains("posix")) {
                    // Only the owner's bits are used: rw-r--r-- gives readable and writable true
                    // and executable false.
                    Set<PosixFilePermission> perms = Files.getPosixFilePermissions(path, NOFOLLOW);
                    readable = perms.contains(PosixFilePermission.OWNER_READ);
                    writable = perms.contains(PosixFilePermission.OWNER_WRITE);
                    executable = perms.contains(PosixFilePermission.OWNER_EXECUTE);
                } else {
                    // Without POSIX, these are access checks for the current process, and they
                    // follow links.
                    readable = Files.isReadable(path);
                    writable = Files.isWritable(path);
                    executable = Files.isExecutable(path);
                }
                // On POSIX systems this reflects a leading dot in the name; the DOS branch below
                // overrides it with the flag.
                hidden = Files.isHidden(path);
                if (VIEWS.contains("unix")) {
                    // The unix view returns uid and gid as Integer values.
                    ownerID = ((Integer) Files.getAttribute(path, "unix:uid", NOFOLLOW)).intValue();
                    groupID = ((Integer) Files.getAttribute(path, "unix:gid", NOFOLLOW)).intValue();
                }
                if (DOS) {
                    DosFileAttributes dos = Files.readAttributes(path, DosFileAttributes.class, NOFOLLOW);
                    hidden = dos.isHidden();
                    system = dos.isSystem();
                    archive = dos.isArchive();
                }
            } catch (NoSuchFileException e) {
                // gone since the check above: left as missing
            } catch (IOException e) {
                throw new FileOpException("Unable to read the attributes of " + path, e);
            }
        }

        protected void write(long capability, Object value) throws CommonException {
            try {
                // Each call changes one capability. setTimes leaves any time given as null
                // unchanged, so only the chosen time moves, on the link itself because of
                // NOFOLLOW.
                if (capability == LAST_MODIFIED_DATE || capability == LAST_ACCESS_DATE || capability == CREATION_DATE) {
                    FileTime time = value == null ? null : FileTime.fromMillis(((Calendar) value).getTimeInMillis());
                    BasicFileAttributeView view = Files.getFileAttributeView(path, BasicFileAttributeView.class, NOFOLLOW);
                    view.setTimes(capability == LAST_MODIFIED_DATE ? time : null,
                            capability == LAST_ACCESS_DATE ? time : null, capability == CREATION_DATE ? time : null);
                } else if (capability == OWNER_ID) {
                    Files.setAttribute(path, "unix:uid", value, NOFOLLOW);
                } else if (capability == GROUP_ID) {
                    Files.setAttribute(path, "unix:gid", value, NOFOLLOW);
                } else if (capability == IS_HIDDEN) {
                    Files.setAttribute(path, "dos:hidden", value, NOFOLLOW);
                } else if (capability == IS_SYSTEM) {
                    Files.setAttribute(path, "dos:system", value, NOFOLLOW);
                } else if (capability == IS_ARCHIVE_FLAG_SET) {
                    Files.setAttribute(path, "dos:archive", value, NOFOLLOW);
                } else if (!linkInfo.isLink()) {
                    // the permissions of a link are those of its target: left alone
                    PosixFilePermission perm = capability == IS_READABLE ? PosixFilePermission.OWNER_READ
                            : capability == IS_WRITABLE ? PosixFilePermission.OWNER_WRITE : PosixFilePermission.OWNER_EXECUTE;
                    // A read-modify-write keeps the other bits: clearing IS_WRITABLE on rw-r--r--
                    // gives r--r--r--.
                    Set<PosixFilePermission> perms = Files.getPosixFilePermissions(path);
                    if (((Boolean) value).booleanValue()) {
                        perms.add(perm);
                    } else {
                        perms.remove(perm);
                    }
                    Files.setPosixFilePermissions(path, perms);
                }
            } catch (IOException e) {
                // The capability appears in the message as its numeric bit value.
                throw new FileOpException("Unable to set attribute " + capability + " of " + path, e);
            }
        }

        /**
         * Replaces whatever is at the path by a symbolic link to the destination.
         */
        public void createOrReplaceLinkDestination(String linkDestination) throws FileOpException {
            try {
                // createSymbolicLink fails if anything is at the path, so it is deleted first.
                // deleteIfExists fails on a non-empty directory, and the new link's target need
                // not exist.
                Files.deleteIfExists(path);
                Files.createSymbolicLink(path, Paths.get(linkDestination));
                // Updating linkInfo makes later permission writes on this object treat the path as
                // a link and leave its bits alone.
                linkInfo = new LinkInfo(true, linkDestination);
            } catch (IOException e) {
                throw new FileOpException("Unable to make " + path + " a link to " + linkDestination, e);
            } catch (InvalidPathException e) {
                throw new FileOpException("Invalid link destination " + linkDestination, e);
            }
        }
    }
}
