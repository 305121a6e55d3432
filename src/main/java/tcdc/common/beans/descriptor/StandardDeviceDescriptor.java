package tcdc.common.beans.descriptor;

import java.io.File;
import java.net.InetAddress;

import tcdc.common.beans.CompareHelper;

/**
 * A local file system mounted at a directory of this machine (on Windows, a drive).
 */
public class StandardDeviceDescriptor implements MountableDeviceDescriptor {

    private static final long serialVersionUID = 1L;

    private String name;
    private String mountPoint;
    private boolean performMounting;
    private boolean autoMounting;
    private int fileSystemType;
    private InetAddress host;
    private String transport;

    public StandardDeviceDescriptor() {
    }

    public StandardDeviceDescriptor(String name, String mountPoint, InetAddress host) {
        this.name = name;
        this.mountPoint = mountPoint;
        this.host = host;
    }

    /**
     * Passes when the mount point is a directory this process can write to.
     */
    public void test() throws TestException {
        if (mountPoint == null || mountPoint.length() == 0) {
            throw new TestException("No mount point is set for " + name);
        }
        File dir = new File(mountPoint);
        if (!dir.isDirectory()) {
            throw new TestException("The mount point " + mountPoint + " is not a directory on this machine");
        }
        if (!dir.canWrite()) {
            throw new TestException("The mount point " + mountPoint + " cannot be written to");
        }
    }

    /**
     * Mountable devices are the same when their mount points are.
     */
    public boolean isSameDevice(DeviceDescriptor other) {
        return other instanceof MountableDeviceDescriptor && mountPoint != null
                && mountPoint.equals(((MountableDeviceDescriptor) other).getMountPoint());
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        StandardDeviceDescriptor other = (StandardDeviceDescriptor) o;
        return CompareHelper.safeEquals(name, other.name) && CompareHelper.safeEquals(mountPoint, other.mountPoint)
                && performMounting == other.performMounting && autoMounting == other.autoMounting
                && fileSystemType == other.fileSystemType && CompareHelper.safeEquals(host, other.host)
                && CompareHelper.safeEquals(transport, other.transport);
    }

    public int hashCode() {
        int result = name != null ? name.hashCode() : 0;
        result = 29 * result + (mountPoint != null ? mountPoint.hashCode() : 0);
        return 29 * result + fileSystemType;
    }

    public String toString() {
        return getClass().getName() + "[" + name + " at " + mountPoint + "]";
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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
