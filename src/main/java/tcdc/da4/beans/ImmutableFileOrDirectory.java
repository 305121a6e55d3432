/*
 * Takes a read-only snapshot of a file-system entry. Construction copies the entry's flags, names,
 * attributes and URI, and recursively its whole parent chain. Getters return the copied values,
 * while operations that would touch the file system or its contents throw a RuntimeException
 * through throwMethodException. Identity rests on the URI alone, which equals and hashCode share.
 * createFrom turns a collection of live entries into snapshots and chooses the constructor by
 * entry type.
 */
package tcdc.da4.beans;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.apache.log4j.Logger;

import tcdc.common.beans.descriptor.DeviceDescriptor;
import tcdc.common.beans.device.Device;
import tcdc.common.beans.device.Directory;
import tcdc.common.beans.device.Entry;
import tcdc.common.beans.device.EntryFilter;
import tcdc.common.beans.device.File;
import tcdc.common.beans.device.FileOrDirectory;
import tcdc.common.beans.device.attributes.Attributes;
import tcdc.common.exception.CommonException;
import tcdc.common.exception.CreateException;
import tcdc.common.exception.FileOpException;
import tcdc.common.exception.FileOrDirectoryException;
import tcdc.da4.agent.CachedAttributeCopy;

public class ImmutableFileOrDirectory implements FileOrDirectory {

    private static final long serialVersionUID = 1L;
    private static Logger log = Logger.getLogger(ImmutableFileOrDirectory.class);
    /**
     * normalDirectory, isEmpty and size are filled only by the constructors that accept a
     * Directory or a File; otherwise they keep false and 0.
     */
    private boolean normalDirectory;
    private boolean isEmpty;
    private boolean exists;
    private String name;
    private String fullName;
    private String fullNameNoLink;
    private boolean isFile;
    private boolean isDirectory;
    private Attributes attributes;
    private boolean hasParent;
    private long size;
    private DeviceDescriptor descriptor;
    /**
     * The key compared by equals and hashed by hashCode; it is null only when a File snapshot
     * failed before the URI was read.
     */
    private URI url;
    /**
     * Snapshot of the source's parent, built when the source reported one; it is null for a root
     * or when capture failed.
     */
    private ImmutableFileOrDirectory parent;
    private Device device;

    /**
     * Two entries match when their URIs match, so snapshots of the same path taken before and
     * after a write compare equal even if their size or existence changed. The other side may be
     * any FileOrDirectory, live or immutable; if its toURI throws, the result is false and the
     * error is logged.
     */
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        
        if (!(o instanceof FileOrDirectory)) {
            return false;
        }

        FileOrDirectory fileOrDirectory = (FileOrDirectory) o;

        try {
            if ((url != null) ? (!url.equals(fileOrDirectory.toURI())) : (fileOrDirectory.toURI() != null)) {
                return false;
            }

            return true;
        } catch (Exception foe) {
            log.error("Equals will return false because of an exception", foe);
            return false;
        }
    }

    /**
     * Compares all cached fields, not just the URI.
     */
    public boolean oldAndStrictEquals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FileOrDirectory)) {
            return false;
        }

        FileOrDirectory fileOrDirectory = (FileOrDirectory) o;

        try {
            if (exists != fileOrDirectory.exists()) {
                return false;
            }
            if (hasParent != fileOrDirectory.getHasParent()) {
                return false;
            }
            if (isDirectory != fileOrDirectory.isDirectory()) {
                return false;
            }
            if (isFile != fileOrDirectory.isFile()) {
                return false;
            }
            if ((fullName != null) ? (!fullName.equals(fileOrDirectory.getFullName())) : (fileOrDirectory.getFullName() != null)) {
                return false;
            }
            if ((name != null) ? (!name.equals(fileOrDirectory.getName())) : (fileOrDirectory.getName() != null)) {
                return false;
            }
            // Parents are matched with equals, so only their URIs count, not their other fields.
            if ((parent != null) ? (!parent.equals(fileOrDirectory.getParent())) : (fileOrDirectory.getParent() != null)) {
                return false;
            }
            if ((descriptor != null) ? (!descriptor.equals(fileOrDirectory.getDeviceDescriptor())) : (fileOrDirectory.getDeviceDescriptor() != null)) {
                return false;
            }
            if ((url != null) ? (!url.equals(fileOrDirectory.toURI())) : (fileOrDirectory.toURI() != null)) {
                return false;
            }

            // A snapshot built without File fields holds size 0, so it matches only an entry whose
            // size() is also 0.
            if (size != fileOrDirectory.size()) {
                return false;
            }
            if (normalDirectory != fileOrDirectory.isNormalDirectory()) {
                return false;
            }
            if (isEmpty != fileOrDirectory.isEmpty()) {
                return false;
            }

            return true;
        } catch (Exception foe) {
            log.error("Equals will return false because of an exception", foe);
            return false;
        }
    }

    public int hashCode() {
        // equals() compares only the URI, so the hash must depend on it alone
        return url != null ? url.hashCode() : 0;
    }

    /**
     * Captures Entry fields only and lets any failure propagate to the caller.
     */
    public ImmutableFileOrDirectory(Entry original) throws CommonException {
        setEntryFields(original);
    }
    
    /**
     * Unlike the other constructors, this one swallows every Throwable and keeps a partial
     * snapshot. Fields are set in order, so if toURI fails, name and fullName are already set but
     * url, parent and size are not. The RuntimeException for a file-under-file parent is swallowed
     * the same way.
     */
    public ImmutableFileOrDirectory(File original) throws CommonException {
        try {
            setEntryFields(original);
            setFileFields(original);
        } catch (Throwable t) {
            // Fields that could not be read keep their defaults
            log.warn("Unable to set some fields fields for "+original.getFullName());
            // The stack trace is logged only at debug level; the warning carries just the name.
            if (log.isDebugEnabled()) {
                log.debug("Trace is ", t);
            }
        }
    }

    /**
     * No catch here, so a directory that cannot be read fails construction outright.
     */
    public ImmutableFileOrDirectory(Directory original) throws CommonException {
        setEntryFields(original);
        setDirectoryFields(original);
    }

    /**
     * Reads File and Directory fields too, so the source must answer size, isNormalDirectory and
     * isEmpty.
     */
    public ImmutableFileOrDirectory(FileOrDirectory original) throws CommonException {
        setEntryFields(original);
        setFileFields(original);
        setDirectoryFields(original);
    }

    private void setEntryFields(Entry original) throws CommonException {
        this.device = original.getDevice();
        this.exists = original.exists();
        this.name = original.getName();
        this.fullName = original.getFullName();
        this.fullNameNoLink = original.getFullNameNoLink();
        this.isFile = original.isFile();
        this.isDirectory = original.isDirectory();
        // Attributes are wrapped in a CachedAttributeCopy instead of being kept as the source's
        // own object.
        this.attributes = new CachedAttributeCopy(original.getAttributes());
        this.hasParent = original.getHasParent();
        this.descriptor = original.getDeviceDescriptor();
        // Any exception from toURI, checked or not, is rethrown as a CommonException that names
        // the source.
        try {
            this.url = original.toURI();
        } catch (Exception e) {
            throw new CommonException("Unable to construct URL for "+original, e);
        }

        // Recurses upward: each parent snapshot runs setEntryFields on its own parent. For an
        // entry at /a/b/c, snapshots are built for /a/b, then /a, then whatever root the source
        // reports, stopping when getParent returns null.
        if (original.getParent() != null) {
            Entry entry = original.getParent();
            // A file inside a file is rejected with a RuntimeException before any parent snapshot
            // is built.
            if (this.isFile && entry.isFile()) {
                throw new RuntimeException("Interesting file structure you have there");
            } else if (entry.isFile()) {
                File file = (File) entry;
                this.parent = new ImmutableFileOrDirectory(file);
            } else {
                Directory dir = (Directory) entry;
                this.parent = new ImmutableFileOrDirectory(dir);
            }
        }
    }

    private void setFileFields(File original) throws CommonException {
        this.size = original.size();
    }

    private void setDirectoryFields(Directory original) throws CommonException {
        this.normalDirectory = original.isNormalDirectory();
        this.isEmpty = original.isEmpty();
    }

    public boolean isNormalDirectory() {
        return normalDirectory;
    }

    /**
     * Like every operation that needs the live file system, this throws, so the cast is never
     * reached.
     */
    public Collection<FileOrDirectory> getDirectoryContents() throws CommonException {
        return (Collection<FileOrDirectory>) throwMethodException("getDirectoryContents");
    }

    public Collection<FileOrDirectory> getDirectoryContents(EntryFilter filter) throws CommonException {
        return (Collection<FileOrDirectory>) throwMethodException("getDirectoryContents(filter)");
    }

    public boolean isEmpty() throws CommonException {
        return isEmpty;
    }

    /**
     * The argument is not consulted; this returns the snapshot's own existence flag.
     */
    public boolean exists(String fileName) throws FileOpException {
        return exists;
    }

    public void recursiveRemove() throws CommonException {
        throwMethodException("recursiveRemove");
    }

    public File createFileInDirectory(String name) throws CreateException {
        return (File) throwMethodException("createFileInDirectory(name)");
    }

    public Directory createDirectoryInDirectory(String name) throws CreateException {
        return (Directory) throwMethodException("createDirectoryInDirectory(name)");
    }

    public File findFileNamed(String name) {
        return (File) throwMethodException("findFileNamed(name)");
    }

    public File getFileNamed(String name) throws CommonException {
        return (File) throwMethodException("getFileNamed(name)");
    }

    public Directory findDirectoryNamed(String name) {
        return (Directory) throwMethodException("findDirectoryNamed(name)");
    }

    public Directory getDirectoryNamed(String name) throws CommonException {
        return (Directory) throwMethodException("getDirectoryNamed(name)");
    }

    public String getName() {
        return name;
    }

    public Entry rename(String newName) throws CommonException {
        return (Entry) throwMethodException("rename(newName)");
    }

    public boolean exists() throws FileOpException {
        return exists;
    }

    public String getFullName() {
        return fullName;
    }

    public String getFullNameNoLink() {
        return fullNameNoLink;
    }

    public boolean isFile() {
        return isFile;
    }

    public boolean isDirectory() {
        return isDirectory;
    }

    public Attributes getAttributes() throws CommonException {
        return attributes;
    }

    public Device getDevice() {
        return device;
    }

    public void deleteOnExit() throws CommonException {
        throwMethodException("deleteOnExit");
    }

    public void remove() throws CommonException {
        throwMethodException("remove");
    }

    public String getRelativePathFromEntry(Entry ancestor) throws FileOrDirectoryException {
        return (String) throwMethodException("getRelativePathFromEntry(ancestor)");
    }

    /**
     * Returns the cached parent, but throws instead of returning null when none was captured, so
     * check getHasParent first. After a partial File capture, getHasParent can be true while this
     * still throws.
     */
    public Entry getParent() {
        if (parent != null) {
            return parent;
        }

        return (Entry) throwMethodException("getParent");
    }

    public boolean getHasParent() {
        return hasParent;
    }

    public long size() throws CommonException {
        return size;
    }

    public File moveTo(Directory dir) throws CommonException {
        return (File) throwMethodException("moveTo(dir)");
    }

    public File moveTo(Directory dir, String newName) throws CommonException {
        return (File) throwMethodException("moveTo(dir, newName)");
    }

    public File copyTo(Directory dir) throws CommonException {
        return (File) throwMethodException("copyTo(dir)");
    }

    public File copyTo(Directory dir, String newName) throws CommonException {
        return (File) throwMethodException("copyTo(dir, newName)");
    }

    public void setFileAttributes(Attributes other) throws CommonException {
        throwMethodException("setFileAttributes(other)");
    }

    public OutputStream getWriteStream() throws CommonException {
        return (OutputStream) throwMethodException("getWriteStream");
    }

    public InputStream getReadStream() throws CommonException {
        return (InputStream) throwMethodException("getReadStream");
    }

    /**
     * Declared to return Object so that callers can write return (T) throwMethodException(...) and
     * satisfy the compiler; it always throws and never returns. The message embeds toString, and
     * so the full name.
     */
    private Object throwMethodException(String methodName) {
        throw new RuntimeException("Unable to call "+methodName+" on immutable object "+this);
    }

    public OutputStream getAppendStream() throws CommonException {
        return (OutputStream) throwMethodException("getAppendStream");
    }

    public OutputStream getAppendStream(long length) throws CommonException {
        return (OutputStream) throwMethodException("getAppendStream");
    }

    public java.io.File getDelegate() {
        return (java.io.File) throwMethodException("getDelegate");
    }

    public InputStream getReadStream(long fromPoint) throws CommonException {
        return (InputStream) throwMethodException("getReadStream");    
    }

    /**
     * Reports only whether a parent was captured, not which one, so printing stays shallow and
     * does not walk the parent chain.
     */
    public String toString() {
        return "Immutable: "+this.getFullName()+" with parent: "+(this.parent != null ? "Yes" : "No");
    }

    public DeviceDescriptor getDeviceDescriptor() {
        return descriptor;
    }

    /**
     * Returns the URI cached at construction; the declared exceptions are never thrown here.
     */
    public URI toURI() throws UnknownHostException, MalformedURLException {
        return url;
    }
    
    /**
     * Builds a new list of snapshots in the iteration order of content, and an empty collection
     * gives an empty list. Each element must be an Entry. Directories go through the strict
     * Directory constructor and everything else is cast to File, so a read failure on a file is
     * logged and its snapshot kept, while one on a directory aborts the whole call.
     */
    @SuppressWarnings("unchecked")
    public static Collection<FileOrDirectory> createFrom(Collection content) throws CommonException {
        Collection<FileOrDirectory> immutableContent = new ArrayList<FileOrDirectory>();
        for (Iterator iterator = content.iterator(); iterator.hasNext();) {
            Entry entry = (Entry) iterator.next();
            
            if (entry.isDirectory()) {
                Directory directory = (Directory) entry;
                immutableContent.add(new ImmutableFileOrDirectory(directory));
            } else {
                File file = (File) entry;
                immutableContent.add(new ImmutableFileOrDirectory(file));
            }
        }
        return immutableContent;
    }
}
