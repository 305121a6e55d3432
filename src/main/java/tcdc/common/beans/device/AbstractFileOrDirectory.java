package tcdc.common.beans.device;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import tcdc.common.beans.descriptor.DeviceDescriptor;
import tcdc.common.beans.device.attributes.Attributes;
import tcdc.common.exception.CommonException;
import tcdc.common.exception.FileOpException;

/**
 * What the handles of the devices share: the device, the way up and down the tree, filtered
 * listings, recursive removal and equality by URI. A handle is a file or directory of a remote
 * device unless a subclass gives it a local file.
 *
 * @param <D> the kind of device the handle is on
 */
abstract class AbstractFileOrDirectory<D extends Device> implements FileOrDirectory {

    private static final long serialVersionUID = 1L;

    protected final D device;

    protected AbstractFileOrDirectory(D device) {
        this.device = device;
    }

    /**
     * True at the top of the device, which has no parent.
     */
    protected abstract boolean isRoot();

    /**
     * The handle of the directory holding this entry; only called below the root.
     */
    protected abstract Entry parent() throws FileOpException;

    /**
     * The handle of an entry of this directory, existing or not.
     */
    protected abstract FileOrDirectory child(String name) throws FileOpException;

    /**
     * The handles of everything in this directory.
     */
    protected abstract List<FileOrDirectory> list() throws CommonException;

    public String getFullNameNoLink() {
        return getFullName();
    }

    public boolean isNormalDirectory() {
        return isDirectory();
    }

    public Device getDevice() {
        return device;
    }

    public DeviceDescriptor getDeviceDescriptor() {
        return device.getDescriptor();
    }

    public boolean getHasParent() {
        return !isRoot();
    }

    public Entry getParent() {
        try {
            return isRoot() ? null : parent();
        } catch (FileOpException e) {
            return null;
        }
    }

    public void setFileAttributes(Attributes other) throws CommonException {
        getAttributes().setTo(other);
    }

    public Collection<FileOrDirectory> getDirectoryContents() throws CommonException {
        return getDirectoryContents(null);
    }

    public Collection<FileOrDirectory> getDirectoryContents(EntryFilter filter) throws CommonException {
        List<FileOrDirectory> all = list();
        if (filter == null) {
            return all;
        }
        Collection<FileOrDirectory> contents = new ArrayList<FileOrDirectory>(all.size());
        for (FileOrDirectory entry : all) {
            if (filter.accept(entry)) {
                contents.add(entry);
            }
        }
        return contents;
    }

    public boolean isEmpty() throws CommonException {
        return getDirectoryContents().isEmpty();
    }

    public boolean exists(String name) throws FileOpException {
        return child(name).exists();
    }

    public void recursiveRemove() throws CommonException {
        if (isNormalDirectory()) {
            for (FileOrDirectory entry : getDirectoryContents()) {
                entry.recursiveRemove();
            }
        }
        remove();
    }

    public java.io.File getDelegate() {
        throw new UnsupportedOperationException("Only an entry of a local device has a local file, not " + this);
    }

    /**
     * Equal to any FileOrDirectory with the same URI.
     */
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FileOrDirectory)) {
            return false;
        }
        try {
            return toURI().equals(((FileOrDirectory) o).toURI());
        } catch (Exception e) {
            return false;
        }
    }

    public int hashCode() {
        try {
            return toURI().hashCode();
        } catch (Exception e) {
            return getFullName().hashCode();
        }
    }

    public String toString() {
        return getFullName();
    }
}
