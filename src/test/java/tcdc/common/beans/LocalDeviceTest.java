/*
 * Drives one LocalDevice mounted at the temporary folder through a single test. The test builds a
 * directory holding a file, writes the file, lists, renames and removes it, then creates a nested
 * path and removes it again.
 */
package tcdc.common.beans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import tcdc.common.beans.descriptor.StandardDeviceDescriptor;
import tcdc.common.beans.device.Device;
import tcdc.common.beans.device.Directory;
import tcdc.common.beans.device.Entry;
import tcdc.common.beans.device.File;
import tcdc.common.beans.device.FileOrDirectory;
import tcdc.common.beans.device.LocalDevice;

/**
 * Lists, creates, renames and removes entries through a local device.
 */
public class LocalDeviceTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Device device() {
        String root = folder.getRoot().getPath();
        return new LocalDevice(new StandardDeviceDescriptor(root, root, null));
    }

    private static List<String> names(Directory dir) throws Exception {
        List<String> names = new ArrayList<String>();
        for (FileOrDirectory entry : dir.getDirectoryContents()) {
            names.add(entry.getName());
        }
        return names;
    }

    @Test
    public void createListRenameRemove() throws Exception {
        Device device = device();
        FileOrDirectory root = device.getRoot();
        // The mount point is the top of the device, so it reports no parent.
        assertFalse(root.getHasParent());
        assertNull(root.getParent());

        Directory dir = root.createDirectoryInDirectory("dir");
        File file = dir.createFileInDirectory("a.txt");
        OutputStream out = file.getWriteStream();
        out.write("hello".getBytes());
        out.close();

        // Five bytes of "hello" were written, so the size must be 5 once the stream is closed.
        assertEquals(5, file.size());
        assertTrue(root.exists("dir"));
        assertTrue(dir.isNormalDirectory());
        assertEquals("[a.txt]", names(dir).toString());
        assertEquals(dir.getFullName(), file.getParent().getFullName());

        // rename returns a new entry for b.txt, while the old File object still names a.txt, which
        // no longer exists.
        Entry renamed = file.rename("b.txt");
        assertEquals("[b.txt]", names(dir).toString());
        assertFalse(file.exists());

        // Removing the only file leaves dir with no entries.
        renamed.remove();
        assertTrue(dir.isEmpty());

        // None of x, y or z exist yet, so every missing level on the way down must be created.
        Directory deep = device.ensureDirectoryExists(folder.getRoot().getPath() + "/x/y/z");
        assertTrue(deep.exists());
        ((FileOrDirectory) device.getDirectoryNamedByPath(folder.getRoot().getPath() + "/x")).recursiveRemove();
        // Removing x recursively takes y and z with it, leaving dir as the root's only entry.
        assertEquals("[dir]", names(root).toString());
    }
}
