package tcdc.common.factory;

import java.util.Collection;

import tcdc.common.beans.descriptor.DeviceDescriptor;
import tcdc.common.beans.descriptor.FTPDeviceDescriptor;
import tcdc.common.beans.descriptor.MountableDeviceDescriptor;
import tcdc.common.beans.device.commands.RemovableOperationsCommands;

/**
 * Knows the devices of this machine: the system devices it finds itself and the devices users
 * describe.
 */
public interface DescriptorFactory {

    void initialize() throws FactoryException;

    void uninitialize() throws FactoryException;

    /**
     * The devices found on this machine.
     */
    Collection<DeviceDescriptor> getSystemDescriptors() throws FactoryException;

    /**
     * The user's descriptors: the factory's own list, which callers may change.
     */
    Collection<DeviceDescriptor> getUserDescriptors();

    /**
     * Replaces the user's descriptors by a copy of the given ones.
     */
    void setUserDescriptors(Collection<DeviceDescriptor> descriptors);

    /**
     * The user's descriptors, then the system ones whose mount point no user descriptor has.
     */
    Collection<DeviceDescriptor> getEveryDescriptor() throws FactoryException;

    /**
     * Looks for the devices of this machine anew.
     */
    Collection<DeviceDescriptor> discoverDevices() throws FactoryException;

    /**
     * The file system holding the system's root.
     */
    MountableDeviceDescriptor getSystemDriveDescriptor() throws FactoryException;

    FTPDeviceDescriptor getFTPDescriptor(String host, int port, String username, String password);

    void setCommands(RemovableOperationsCommands commands);

    void addUserDescriptor(DeviceDescriptor descriptor) throws DescriptorEditingException;

    void removeUserDescriptor(DeviceDescriptor descriptor) throws DescriptorNotFoundException;
}
