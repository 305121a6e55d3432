/*
 * Checks how DeviceFactory chooses a device for a path when the two user descriptors have nested
 * mount points: the temporary folder, and its subfolder "inner". Paths are looked up both as file
 * URIs naming the loopback host and as plain strings.
 */
package tcdc.common.beans;

import static org.junit.Assert.assertEquals;

import java.net.InetAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import tcdc.common.beans.descriptor.DeviceDescriptor;
import tcdc.common.beans.descriptor.StandardDeviceDescriptor;
import tcdc.common.beans.device.FileOrDirectory;
import tcdc.common.factory.DescriptorFactoryImpl;
import tcdc.common.factory.DeviceFactory;

/**
 * A path belongs to the device with the longest mount point holding it.
 */
public class DeviceFactoryTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void longestMountPointWins() throws Exception {
        String outer = folder.getRoot().getPath();
        String inner = folder.newFolder("inner").getPath();
        DeviceDescriptor outerDescriptor = new StandardDeviceDescriptor("outer", outer, null);
        DeviceDescriptor innerDescriptor = new StandardDeviceDescriptor("inner", inner, null);
        List<DeviceDescriptor> user = new ArrayList<DeviceDescriptor>();
        user.add(outerDescriptor);
        user.add(innerDescriptor);
        DescriptorFactoryImpl descriptors = new DescriptorFactoryImpl();
        descriptors.setUserDescriptors(user);
        DeviceFactory factory = new DeviceFactory();
        factory.setDescriptorFactory(descriptors);

        InetAddress host = InetAddress.getLoopbackAddress();
        // The URI carries the loopback host's address, but the full name must come back as the
        // bare path inner/a/b, without scheme or host.
        FileOrDirectory inInner = factory.getFileOrDirectoryFor(new URI("file", host.getHostAddress(), inner + "/a/b", null));
        assertEquals(innerDescriptor, inInner.getDeviceDescriptor());
        assertEquals(inner + "/a/b", inInner.getFullName());

        // The path outer/innerX begins with the text of inner's path, but innerX is not the inner
        // directory. The path must therefore fall to the outer device, where a plain string prefix
        // match would pick inner.
        assertEquals(outerDescriptor, factory.getFileOrDirectoryFor(outer + "/innerX/c").getDeviceDescriptor());
        // A mount point itself belongs to its own device.
        assertEquals(innerDescriptor, factory.getFileOrDirectoryFor(inner).getDeviceDescriptor());
        assertEquals(outerDescriptor, factory.getDeviceForPath(outer + "/other").getDescriptor());
    }
}
