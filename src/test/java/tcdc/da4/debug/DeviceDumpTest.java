package tcdc.da4.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.io.File;

import org.junit.Test;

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
        assumeTrue("a server is already running here", ProgramRun.portIsFree(61616)
                && ProgramRun.portIsFree(1099) && ProgramRun.portIsFree(8089));
        File home = ProgramRun.newDirectory("devicedump");
        String[] options = new String[ProgramRun.OPENS.length + 3];
        System.arraycopy(ProgramRun.OPENS, 0, options, 0, ProgramRun.OPENS.length);
        options[ProgramRun.OPENS.length] = "-Djava.rmi.server.hostname=127.0.0.1";
        options[ProgramRun.OPENS.length + 1] = "-Duser.home=" + home;
        options[ProgramRun.OPENS.length + 2] = "-Dtcdc.install.dir=" + home;

        ProgramRun run;
        try {
            run = new ProgramRun(Main.class.getName(), home, options, new String[0], 120);
        } finally {
            ProgramRun.delete(home);
        }

        assertEquals(run.output, 0, run.exitCode);
        assertTrue(run.output, run.output.contains("Server is now up!"));
        assertTrue(run.output, run.output.contains("*** Listing of all descriptors"));
        assertTrue(run.output, run.output.contains("Getting device for : "));
        assertTrue(run.output, run.output.contains("Done. Got "));
        assertFalse(run.output, run.output.contains("*** Error with descriptor ***"));
        assertTrue(run.output, run.output.contains("*** Completed listing of all descriptors"));
    }
}
