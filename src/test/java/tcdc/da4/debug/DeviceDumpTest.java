package tcdc.da4.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import tcdc.da4.ProgramRun;

/**
 * M1: tcdc.da4.debug.Main starts the server, gets a device for each descriptor of every agent
 * (the server's own agent at least), prints the completion line and exits. It runs in a JVM of
 * its own, as Main ends with System.exit and leaves no way to stop the server it started.
 */
public class DeviceDumpTest {

    @Test
    public void startsTheServerAndListsEveryAgentsDevices() throws Exception {
        // The server takes the broker, RMI and HTTP ports; a server already running here would
        // answer in its place.
        assumeTrue("a server is already running here", ProgramRun.serverPortsFree());
        File home = Files.createTempDirectory("devicedump").toFile();
        int exitCode;
        String output;
        try {
            ProgramRun run = new ProgramRun(home, new File(home, "program-output.txt"), new String[] {
                    "-Duser.home=" + home, "-Dtcdc.install.dir=" + home }, Main.class.getName());
            exitCode = run.waitForExit(120);
            output = run.output();
        } finally {
            ProgramRun.delete(home);
        }

        assertEquals(output, 0, exitCode);
        assertTrue(output, output.contains("Server is now up!"));
        assertTrue(output, output.contains("*** Listing of all descriptors"));
        assertTrue(output, output.contains("Getting device for : "));
        assertTrue(output, output.contains("Done. Got "));
        assertFalse(output, output.contains("*** Error with descriptor ***"));
        assertTrue(output, output.contains("*** Completed listing of all descriptors"));
    }
}
