package tcdc.da4.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.io.File;
import java.util.Iterator;

import org.junit.Test;

import tcdc.common.util.EnvironmentSanityCheck;

/**
 * D1: "Diagnostics auto" runs the environment check, prints its results and exits without
 * opening the window. Needs a display, as the program builds its window before the check.
 */
public class DiagnosticsAutoTest {

    @Test
    public void autoPrintsTheEnvironmentChecksResults() throws Exception {
        assumeTrue("no display for SWT", System.getenv("DISPLAY") != null);
        EnvironmentSanityCheck check = new EnvironmentSanityCheck();
        // On a failing check the program opens its window instead of printing.
        assumeTrue("the environment check fails on this machine", check.performTest());

        File directory = ProgramRun.newDirectory("diagnostics");
        ProgramRun run;
        try {
            run = new ProgramRun(Diagnostics.class.getName(), directory, new String[0],
                    new String[] { "auto" }, 60);
        } finally {
            ProgramRun.delete(directory);
        }

        assertEquals(run.output, 0, run.exitCode);
        assertTrue(check.getResults().size() >= 5);
        for (Iterator<String> iter = check.getResults().iterator(); iter.hasNext();) {
            String line = iter.next();
            assertTrue("missing result line: " + line + "\n" + run.output,
                    run.output.contains(line + "\n"));
        }
    }
}
