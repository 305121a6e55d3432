package tcdc.da4.console.gui.components.devices;

import java.beans.IntrospectionException;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import tcdc.common.beans.descriptor.CDROMDescriptor;
import tcdc.common.beans.descriptor.CDROMDescriptorImpl;
import tcdc.common.beans.descriptor.DeviceDescriptor;
import tcdc.common.beans.descriptor.FTPDeviceDescriptor;
import tcdc.common.beans.descriptor.FTPDeviceDescriptorImpl;
import tcdc.common.beans.descriptor.FloppyDeviceDescriptor;
import tcdc.common.beans.descriptor.MountableDeviceDescriptor;
import tcdc.common.beans.descriptor.RemovableDeviceDescriptor;
import tcdc.common.beans.descriptor.StandardDeviceDescriptor;
import tcdc.common.beans.descriptor.TestException;
import tcdc.common.util.Cloner;
import tcdc.common.util.ClonerImpl;

/**
 * I am basically a container, for a number of device descriptor data which
 * can be edited, but not yet applied.
 */
public class UnionDeviceDescriptor implements FTPDeviceDescriptor,
        CDROMDescriptor, FloppyDeviceDescriptor, Serializable {
    /**
     * Fixed at 1, so the serialized form keeps the same stream identifier until the field layout
     * changes in an incompatible way.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The host for the FTP server
     */
    private String hostName;
    /**
     * The password for the device
     */
    private String password;
    /**
     * The timeout for the connection
     */
    private int timeout;
    /**
     * The port for the FTP connection
     */
    private int port;
    /**
     * The username for the device
     */
    private String userName;
    /**
     * Set to indicate that the connection is in passive mode
     */
    private boolean passive;
    /**
     * Set if explicit link parsing is performed on this FTP connection
     */
    private boolean performsExplicitLinkParsing;
    /**
     * The CDRecord command
     */
    private String cdrecordCommand;
    /**
     * The size of the media in bytes
     */
    private long mediaSize;
    /**
     * Is the device currently writeable
     */
    private boolean isWritable;
    /**
     * The MKisofs command
     */
    private String mkisoFSCommand;
    /**
     * The SCSI target for the CDROM
     */
    private String scsiTarget;
    /**
     * The write speed
     */
    private int writeSpeed;

    /**
     * The name of the underlying device.
     */
    private String name;
    /**
     * This is the generic type specifier for the type of file system which
     * the device can handle.
     */
    private int fileSystemType;
    /**
     * This is the mount point for the file system.  This might be an
     * integer drive on Windows, or a directory location on Unix.
     */
    private String mountPoint;
    /**
     * Flag to indicate if the Agent should perform mounting on the
     * file system.  <code>true</code> if the device will need to be
     * mounted.
     */
    private boolean performMounting;
    /**
     * Flag set when the system is configured to try and auto-mount devices
     * that it detects as being connected to the system automatically.
     */
    private boolean autoMounting;

    /**
     * The InetAddress of the computer on which the device described by me is
     * physically situated.
     */
    private InetAddress host;

    /**
     * The mounting type for CIFS file systems mounting
     */
    private String transport;

    /**
     * The cloner for this class
     */
    private Cloner cloner = new ClonerImpl();

    /**
     * Create a descriptor holding a copy of the given descriptor's properties.
     */
    public UnionDeviceDescriptor(DeviceDescriptor copyDescriptor)
            throws IntrospectionException {
        // now copy over the properties
        copyFields(copyDescriptor, this, DeviceDescriptor.class);
        // Each pass copies only the properties of the named interface, so every descriptor family
        // the union implements needs its own pass. A property left out of all six passes keeps its
        // Java default of null, 0 or false.
        copyFields(copyDescriptor, this, RemovableDeviceDescriptor.class);
        copyFields(copyDescriptor, this, MountableDeviceDescriptor.class);
        copyFields(copyDescriptor, this, FTPDeviceDescriptor.class);
        copyFields(copyDescriptor, this, CDROMDescriptor.class);
        copyFields(copyDescriptor, this, FloppyDeviceDescriptor.class);
    }

    /**
     * Copy the descriptor fields from the interface specified as originInterface
     * down to the target descriptor
     */
    private void copyFields(DeviceDescriptor copyDescriptor,
                            DeviceDescriptor targetDescriptor, Class originInterface) throws IntrospectionException {
        // All copying goes through the one cloner made with this object. An IntrospectionException
        // from it goes to the caller unchanged.
        cloner.copyFields(copyDescriptor, targetDescriptor, originInterface);
    }


    /**
     * hostName is the FTP server name. The machine holding the device is the separate InetAddress
     * in host.
     */
    public String getHostName() {
        return hostName;
    }

    /* (non-Javadoc)
     * @see tcdc.common.beans.descriptor.MountableDeviceDescriptor#getTransport()
     */
    public String getTransport() {
        return transport;
    }

    public String getPassword() {
        return password;
    }

    public int getPort() {
        return port;
    }

    public int getTimeout() {
        return timeout;
    }

    /**
     * The username property is stored in the userName field, so the property and field names
     * differ only in case.
     */
    public String getUsername() {
        return userName;
    }

    public boolean isPassive() {
        return passive;
    }

    /**
     * This boolean getter uses a get prefix rather than is. It pairs with
     * setPerformExplicitLinkParsing, while the field is named performsExplicitLinkParsing.
     */
    public boolean getPerformExplicitLinkParsing() {
        return performsExplicitLinkParsing;
    }

    /* (non-Javadoc)
     * @see tcdc.common.beans.descriptor.FTPDeviceDescriptor#setHostName(java.lang.String)
     */
    public void setHostName(String hostname) {
        hostName = hostname;
    }

    public void setPassive(boolean b) {
        passive = b;
    }

    /* (non-Javadoc)
     * @see tcdc.common.beans.descriptor.FTPDeviceDescriptor#setPassword(java.lang.String)
     */
    public void setPassword(String password) {
        this.password = password;
    }

    /* (non-Javadoc)
     * @see tcdc.common.beans.descriptor.FTPDeviceDescriptor#setPerformExplicitLinkParsing(boolean)
     */
    public void setPerformExplicitLinkParsing(boolean b) {
        performsExplicitLinkParsing = b;
    }

    /* (non-Javadoc)
     * @see tcdc.common.beans.descriptor.FTPDeviceDescriptor#setPort(int)
     */
    public void setPort(int port) {
        this.port = port;
    }

    /* (non-Javadoc)
     * @see tcdc.common.beans.descriptor.FTPDeviceDescriptor#setTimeout(int)
     */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /* (non-Javadoc)
     * @see tcdc.common.beans.descriptor.FTPDeviceDescriptor#setUsername(java.lang.String)
     */
    public void setUsername(String username) {
        userName = username;
    }

    public URI toURI() throws MalformedURLException, URISyntaxException {
        return new URI("ftp://" + getUsername() + "@" + getHostName());
    }

    /* (non-Javadoc)
     * @see tcdc.common.beans.descriptor.CDROMDescriptor#getCdrecordCommand()
     */
    public String getCdrecordCommand() {
        return cdrecordCommand;
    }

    /* (non-Javadoc)
     * @see tcdc.common.beans.descriptor.CDROMDescriptor#getIsWritable()
     */
    public boolean getIsWritable() {
        return isWritable;
    }

    /* (non-Javadoc)
     * @see tcdc.common.beans.descriptor.CDROMDescriptor#getCapacityInBytes()
     */
    public long getCapacityInBytes() {
        // Capacity is held in the mediaSize field, so the property name and the field name differ.
        return mediaSize;
    }

    /* (non-Javadoc)
     * @see tcdc.common.beans.descriptor.CDROMDescriptor#getMkisofsCommand()
     */
    public String getMkisofsCommand() {
        return mkisoFSCommand;
    }

    /* (non-Javadoc)
     * @see tcdc.common.beans.descriptor.CDROMDescriptor#getSCSITarget()
     */
    public String getSCSITarget() {
        return scsiTarget;
    }

    /* (non-Javadoc)
     * @see tcdc.common.beans.descriptor.CDROMDescriptor#getWriteSpeed()
     */
    public int getWriteSpeed() {
        return writeSpeed;
    }

    /* (non-Javadoc)
     * @see tcdc.common.beans.descriptor.CDROMDescriptor#setCdrecordCommand(java.lang.String)
     */
    public void setCdrecordCommand(String command) {
        cdrecordCommand = command;
    }

    /* (non-Javadoc)
     * @see tcdc.common.beans.descriptor.CDROMDescriptor#setIsWritable(boolean)
     */
    public void setIsWritable(boolean flag) {
        isWritable = flag;
    }

    /**
     * Set the size of the media
     */
    public void setCapacityInBytes(long mediaSize) {
        this.mediaSize = mediaSize;
    }

    /* (non-Javadoc)
     * @see tcdc.common.beans.descriptor.CDROMDescriptor#setMkisofsCommand(java.lang.String)
     */
    public void setMkisofsCommand(String command) {
        mkisoFSCommand = command;
    }

    /* (non-Javadoc)
     * @see tcdc.common.beans.descriptor.CDROMDescriptor#setSCSITarget(java.lang.String)
     */
    public void setSCSITarget(String target) {
        scsiTarget = target;
    }

    /* (non-Javadoc)
     * @see tcdc.common.beans.descriptor.CDROMDescriptor#setWriteSpeed(int)
     */
    public void setWriteSpeed(int speed) {
        writeSpeed = speed;
    }

    /* (non-Javadoc)
     * @see tcdc.common.beans.descriptor.DeviceDescriptor#getName()
     */
    public String getName() {
        return name;
    }

    /* (non-Javadoc)
     * @see tcdc.common.beans.descriptor.DeviceDescriptor#setName(java.lang.String)
     */
    public void setName(String name) {
        this.name = name;
    }

    /* (non-Javadoc)
     * @see tcdc.common.beans.descriptor.MountableDeviceDescriptor#getFileSystemType()
     */
    public int getFileSystemType() {
        return fileSystemType;
    }

    /* (non-Javadoc)
     * @see tcdc.common.beans.descriptor.MountableDeviceDescriptor#getHost()
     */
    public InetAddress getHost() {
        // This is the machine where the device sits, not the FTP server name from getHostName.
        return host;
    }

    /* (non-Javadoc)
     * @see tcdc.common.beans.descriptor.MountableDeviceDescriptor#getMountPoint()
     */
    public String getMountPoint() {
        return mountPoint;
    }

    /* (non-Javadoc)
     * @see tcdc.common.beans.descriptor.MountableDeviceDescriptor#getPerformMounting()
     */
    public boolean getPerformMounting() {
        return performMounting;
    }

    /* (non-Javadoc)
     * @see tcdc.common.beans.descriptor.MountableDeviceDescriptor#setAutoMounting(boolean)
     */
    public void setAutoMounting(boolean autoMounting) {
        this.autoMounting = autoMounting;
    }

    /**
     * Getter for the autoMounting field.
     *
     * @return Returns the autoMounting.
     */
    public boolean isAutoMounting() {
        // The is-prefixed getter pairs with setAutoMounting to form the autoMounting property.
        return autoMounting;
    }

    /* (non-Javadoc)
     * @see tcdc.common.beans.descriptor.MountableDeviceDescriptor#setFileSystemType(int)
     */
    public void setFileSystemType(int fsType) {
        fileSystemType = fsType;
    }

    /* (non-Javadoc)
     * @see tcdc.common.beans.descriptor.MountableDeviceDescriptor#setHost(java.net.InetAddress)
     */
    public void setHost(InetAddress host) {
        this.host = host;
    }

    /* (non-Javadoc)
     * @see tcdc.common.beans.descriptor.MountableDeviceDescriptor#setTransport(java.lang.String)
     */
    public void setTransport(String transport) {
        this.transport = transport;
    }

    /* (non-Javadoc)
     * @see tcdc.common.beans.descriptor.MountableDeviceDescriptor#setMountPoint(java.lang.String)
     */
    public void setMountPoint(String mountPoint) {
        this.mountPoint = mountPoint;
    }

    /* (non-Javadoc)
     * @see tcdc.common.beans.descriptor.MountableDeviceDescriptor#setPerformMounting(boolean)
     */
    public void setPerformMounting(boolean performMounting) {
        this.performMounting = performMounting;
    }

    /* (non-Javadoc)
     * @see tcdc.common.beans.descriptor.DeviceDescriptor#clone()
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Any copy made here is shallow: the copy shares the same cloner, host and string
        // instances as this object.
        return super.clone();
    }

    /* (non-Javadoc)
     * @see tcdc.common.beans.descriptor.DeviceDescriptor#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object other) {
        // Equality is decided by the other object's equals, with this union passed as the
        // argument.
        return other.equals(this);
    }

    /* (non-Javadoc)
     * @see tcdc.common.beans.descriptor.DeviceDescriptor#isSameDevice(tcdc.common.beans.descriptor.DeviceDescriptor)
     */
    public boolean isSameDevice(DeviceDescriptor device) {
        // The decision is left to the given descriptor, with this union passed to it.
        return device.isSameDevice(this);
    }

    /**
     * Create a standard descriptor based on the current bean properties
     * for this device descriptor
     */
    public MountableDeviceDescriptor createStandardDescriptor() throws IntrospectionException {
        // Only the mountable and base device properties are copied. FTP and CDROM values held here
        // are not carried over.
        MountableDeviceDescriptor descriptor = new StandardDeviceDescriptor();
        copyFields(this, (DeviceDescriptor) descriptor, MountableDeviceDescriptor.class);
        copyFields(this, (DeviceDescriptor) descriptor, DeviceDescriptor.class);
        return descriptor;
    }

    /**
     * Create a CDROM descriptor
     */
    public CDROMDescriptor createCDROMDescriptor() throws IntrospectionException {
        // Removable, mountable, CDROM and base properties are copied. FTP values held here are not
        // carried over.
        CDROMDescriptor standardDesc = new CDROMDescriptorImpl();
        copyFields(this, (DeviceDescriptor) standardDesc, RemovableDeviceDescriptor.class);
        copyFields(this, (DeviceDescriptor) standardDesc, MountableDeviceDescriptor.class);
        copyFields(this, (DeviceDescriptor) standardDesc, CDROMDescriptor.class);
        copyFields(this, (DeviceDescriptor) standardDesc, DeviceDescriptor.class);
        return standardDesc;
    }

    /**
     * Create an FTP device descriptor
     */
    public FTPDeviceDescriptor createFTPDescriptor() throws IntrospectionException {
        // Only the FTP and base properties are copied. Mount and CDROM settings held here are not
        // carried over.
        FTPDeviceDescriptor standardDesc = new FTPDeviceDescriptorImpl();
        copyFields(this, standardDesc, FTPDeviceDescriptor.class);
        copyFields(this, standardDesc, DeviceDescriptor.class);
        return standardDesc;
    }

    /**
     * UnionDeviceDescriptor do not test themselves, thus they throw
     * an error if they're asked for this information
     */
    public void test() throws TestException {
        // Always throws TestException, whatever the field values are.
        throw new TestException("Testing is not implemented for Union descriptors, "
                + "this indicates a bug - please contact the software vendor");
    }

    /**
     * SCSI target detection is not supported for union descriptors.
     */
    public List detectSCSITarget() {
        // Always throws an unchecked RuntimeException, which a caller catching only checked
        // exceptions will not catch.
        throw new RuntimeException(
                "SCSI device detection is not supported for Union device descriptors");
    }
}
