/*
 * Describes a local directory used as a device, by mount point, host and mounting options. test()
 * checks that the mount point is a writable directory on this machine. isSameDevice matches any
 * mountable descriptor by exact mount point, and equals compares the name and every setting
 * through values(). CDROMDescriptorImpl builds on this class.
 */
package tcdc.common.beans.descriptor;

import java.io.File;
import java.net.InetAddress;

/**
 * A local file system mounted at a directory of this machine (on Windows, a drive).
 */
public class StandardDeviceDescriptor extends AbstractDeviceDescriptor implements MountableDeviceDescriptor {

    private static final long serialVersionUID = 1L;

    private String mountPoint;
    private boolean performMounting;
    private boolean autoMounting;
    private int fileSystemType;
    private InetAddress host;
    private String transport;

    public StandardDeviceDescriptor() {
    }

    public StandardDeviceDescriptor(String name, String mountPoint, InetAddress host) {
        setName(name);
        this.mountPoint = mountPoint;
        this.host = host;
    }

    /**
     * Passes when the mount point is a directory this process can write to.
     */
    public void test() throws TestException {
        // An unset or empty mount point fails before any file lookup is made.
        if (isEmpty(mountPoint)) {
            throw new TestException("No mount point is set for " + getName());
        }
        // A relative mount point resolves against the process's working directory.
        File dir = new File(mountPoint);
        if (!dir.isDirectory()) {
            throw new TestException("The mount point " + mountPoint + " is not a directory on this machine");
        }
        // canWrite reports only this process's permission; no file is written during the test.
        if (!dir.canWrite()) {
            throw new TestException("The mount point " + mountPoint + " cannot be written to");
        }
    }

    /**
     * Mountable devices are the same when their mount points are.
     */
    public boolean isSameDevice(DeviceDescriptor other) {
        // The mount points must match exactly as strings, so /mnt/cd and /mnt/cd/ count as
        // different devices. A descriptor with no mount point matches nothing. The other
        // descriptor may be of any mountable class.
        return other instanceof MountableDeviceDescriptor && mountPoint != null
                && mountPoint.equals(((MountableDeviceDescriptor) other).getMountPoint());
    }

    protected Object[] values() {
        // The order is fixed so equals can compare position by position; primitives are boxed so
        // they compare by value.
        return new Object[] {mountPoint, performMounting, autoMounting, fileSystemType, host, transport};
    }

    public int hashCode() {
        // Name, mount point and file system type are all compared by equals too, so equal
        // descriptors hash alike.
        return hash(getName(), mountPoint, fileSystemType);
    }

    public String toString() {
        // The runtime class is printed, so a subclass such as CDROMDescriptorImpl shows its own
        // name.
        return getClass().getName() + "[" + getName() + " at " + mountPoint + "]";
    }

    public String getMountPoint() {
        return mountPoint;
    }

    public void setMountPoint(String mountPoint) {
        this.mountPoint = mountPoint;
    }

    public boolean getPerformMounting() {
        return performMounting;
    }

    public void setPerformMounting(boolean performMounting) {
        this.performMounting = performMounting;
    }

    public boolean isAutoMounting() {
        return autoMounting;
    }

    public void setAutoMounting(boolean autoMounting) {
        this.autoMounting = autoMounting;
    }

    public int getFileSystemType() {
        return fileSystemType;
    }

    public void setFileSystemType(int fsType) {
        this.fileSystemType = fsType;
    }

    public InetAddress getHost() {
        return host;
    }

    public void setHost(InetAddress host) {
        this.host = host;
    }

    public String getTransport() {
        return transport;
    }

    public void setTransport(String transport) {
        this.transport = transport;
    }
}
