package tcdc.da4.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Iterator;

import org.junit.Test;

import tcdc.common.util.EnvironmentSanityCheck;
import tcdc.da4.ProgramRun;

/**
 * "Diagnostics auto" runs the environment check, prints its results and exits without
 * opening the window. Needs a display, as the program builds its window before the check.
 */
public class DiagnosticsAutoTest {

    @Test
    public void autoPrintsTheEnvironmentChecksResults() throws Exception {
        assumeTrue("no display for SWT", System.getenv("DISPLAY") != null);
        EnvironmentSanityCheck check = new EnvironmentSanityCheck();
        // On a failing check the program opens its window instead of printing.
        assumeTrue("the environment check fails on this machine", check.performTest());

        File directory = Files.createTempDirectory("diagnostics").toFile();
        int exitCode;
        String output;
        try {
            ProgramRun run = new ProgramRun(directory, new File(directory, "program-output.txt"), new String[0],
                    Diagnostics.class.getName(), "auto");
            exitCode = run.waitForExit(60);
            output = run.output();
        } finally {
            ProgramRun.delete(directory);
        }

        assertEquals(output, 0, exitCode);
        assertTrue(check.getResults().size() >= 5);
        for (Iterator<String> iter = check.getResults().iterator(); iter.hasNext();) {
            String line = iter.next();
            assertTrue("missing result line: " + line + "\n" + output,
                    output.contains(line + "\n"));
        }
    }
}
