package tcdc.common.beans.descriptor;

import java.net.InetAddress;

/**
 * A device reached through a mount point of the local file system.
 */
public interface MountableDeviceDescriptor extends DeviceDescriptor {

    String getMountPoint();

    void setMountPoint(String mountPoint);

    boolean getPerformMounting();

    void setPerformMounting(boolean performMounting);

    boolean isAutoMounting();

    void setAutoMounting(boolean autoMounting);

    int getFileSystemType();

    void setFileSystemType(int fsType);

    /**
     * The machine on which the device sits.
     */
    InetAddress getHost();

    void setHost(InetAddress host);

    /**
     * How the device is reached (for a CD writer, the cdrecord transport such as ATA:).
     */
    String getTransport();

    void setTransport(String transport);
}
