/*
 * Calls test on a StandardDeviceDescriptor mounted at the temporary folder, which must return
 * normally. Calls it again on one mounted at a missing subfolder, which must throw a
 * TestException.
 */
package tcdc.common.beans;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import tcdc.common.beans.descriptor.StandardDeviceDescriptor;
import tcdc.common.beans.descriptor.TestException;

/**
 * A descriptor's test passes for a writable mount point and fails for a missing one.
 */
public class StandardDeviceDescriptorTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void passesForAWritableDirectory() throws Exception {
        new StandardDeviceDescriptor("tmp", folder.getRoot().getPath(), null).test();
    }

    @Test
    public void failsForAMissingDirectory() {
        try {
            new StandardDeviceDescriptor("none", folder.getRoot().getPath() + "/missing", null).test();
            fail("A missing mount point passed its test");
        } catch (TestException e) {
            // The collated message must mention the missing path. It is also the assertion's
            // message, so a failure shows what was reported.
            assertTrue(e.collateMessages(), e.collateMessages().indexOf("missing") >= 0);
        }
    }
}
