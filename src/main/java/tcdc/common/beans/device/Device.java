package tcdc.common.beans.device;

import java.io.Serializable;

import tcdc.common.beans.descriptor.DeviceDescriptor;
import tcdc.common.exception.CommonException;
import tcdc.common.exception.CreateException;
import tcdc.common.exception.FileOpException;

/**
 * A device in use: the files and directories of what a descriptor describes. Devices are equal
 * when their descriptors are.
 */
public abstract class Device implements Serializable {

    private static final long serialVersionUID = 1L;

    private final DeviceDescriptor descriptor;

    protected Device(DeviceDescriptor descriptor) {
        this.descriptor = descriptor;
    }

    public DeviceDescriptor getDescriptor() {
        return descriptor;
    }

    /**
     * The top directory of the device.
     */
    public abstract FileOrDirectory getRoot() throws FileOpException;

    /**
     * A handle for the entry at the path (a full name of this device), existing or not.
     */
    public abstract FileOrDirectory getFileOrDirectoryNamedByPath(String path) throws FileOpException;

    public Directory getDirectoryNamedByPath(String path) throws FileOpException {
        return getFileOrDirectoryNamedByPath(path);
    }

    /**
     * Creates the directory at the path and any missing above it.
     */
    public Directory ensureDirectoryExists(String path) throws CreateException {
        try {
            FileOrDirectory dir = getFileOrDirectoryNamedByPath(path);
            if (dir.exists()) {
                if (!dir.isDirectory()) {
                    throw new CreateException(path + " exists and is not a directory");
                }
                return dir;
            }
            Entry parent = dir.getParent();
            if (parent == null) {
                throw new CreateException("Unable to create " + path + ", the device root " + dir.getFullName() + " is missing");
            }
            return ensureDirectoryExists(parent.getFullName()).createDirectoryInDirectory(dir.getName());
        } catch (FileOpException e) {
            throw new CreateException("Unable to create the directory " + path, e);
        }
    }

    /**
     * Called before a job writes to the device.
     */
    public void startingWithDevice() throws CommonException {
    }

    /**
     * Called when a job has finished writing to the device.
     *
     * @param completedOK false when the job stopped early or failed
     */
    public void finishedWithDevice(boolean completedOK, DeviceFeedback feedback) throws CommonException {
    }

    public String getSeparator() {
        return "/";
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        DeviceDescriptor other = ((Device) o).descriptor;
        return descriptor == null ? other == null : descriptor.equals(other);
    }

    public int hashCode() {
        return descriptor != null ? descriptor.hashCode() : 0;
    }

    public String toString() {
        return getClass().getName() + "[" + descriptor + "]";
    }
}
