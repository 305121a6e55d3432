package tcdc.common.util;

import java.util.Collection;

import tcdc.common.beans.descriptor.DeviceDescriptor;
import tcdc.common.beans.descriptor.MountableDeviceDescriptor;

/**
 * Searches in collections of device descriptors.
 */
public class DescriptorUtil {

    /**
     * True when a mountable descriptor in the collection has this mount point.
     */
    public static boolean doesMountPtExitInDescriptorCollection(Collection<DeviceDescriptor> descriptors, String mountPoint) {
        for (DeviceDescriptor descriptor : descriptors) {
            if (descriptor instanceof MountableDeviceDescriptor && mountPoint != null
                    && mountPoint.equals(((MountableDeviceDescriptor) descriptor).getMountPoint())) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when a descriptor in the collection names the same device.
     */
    public static boolean descriptorExistsForThisDevice(Collection<DeviceDescriptor> descriptors, DeviceDescriptor sought) {
        for (DeviceDescriptor descriptor : descriptors) {
            if (descriptor.isSameDevice(sought)) {
                return true;
            }
        }
        return false;
    }
}
