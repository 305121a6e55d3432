package tcdc.common.beans.device;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import tcdc.common.beans.descriptor.DeviceDescriptor;
import tcdc.common.factory.DescriptorFactoryImpl;
import tcdc.common.factory.DeviceFactory;

/**
 * What the device tests share: a device factory that knows the server under test as its one user
 * descriptor, and reading a file and listing names through the device.
 */
public abstract class DeviceTestBase {

    protected DeviceFactory factory;

    /** Makes the factory, with descriptor as its only user descriptor. */
    protected void useDescriptor(DeviceDescriptor descriptor) {
        List<DeviceDescriptor> user = new ArrayList<DeviceDescriptor>();
        user.add(descriptor);
        DescriptorFactoryImpl descriptors = new DescriptorFactoryImpl();
        descriptors.setUserDescriptors(user);
        factory = new DeviceFactory();
        factory.setDescriptorFactory(descriptors);
    }

    /** The file's content, read through its device as UTF-8. */
    protected static String read(File file) throws Exception {
        InputStream in = file.getReadStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[256];
        for (int n; (n = in.read(buffer)) > 0;) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toString("UTF-8");
    }

    protected static List<String> names(Collection<FileOrDirectory> entries) {
        List<String> names = new ArrayList<String>();
        for (FileOrDirectory entry : entries) {
            names.add(entry.getName());
        }
        return names;
    }
}
