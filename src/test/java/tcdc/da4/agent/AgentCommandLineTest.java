/*
 * Runs the agent's main class with -h in a separate JVM on the test's class path, capturing its
 * output in a temporary file. It expects the agent to exit with 0 within 30 seconds and to list
 * all four options in the help format shown. The file is deleted whatever the outcome.
 */
package tcdc.da4.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * The agent's options. -h prints the help and ends, and --httpport takes the port as its
 * value beside it; the agent starts nothing then.
 */
public class AgentCommandLineTest {

    @Test
    public void helpListsEveryOption() throws Exception {
        File output = File.createTempFile("agenthelp", ".txt");
        try {
            Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                    "-cp", System.getProperty("java.class.path"), SpringAgentInitializer.class.getName(), "-h")
                    .redirectErrorStream(true).redirectOutput(output).start();
            // False here means the agent had not ended 30 seconds after being asked for help.
            assertTrue(process.waitFor(30, TimeUnit.SECONDS));
            String text = new String(Files.readAllBytes(output.toPath()), Charset.defaultCharset());
            // The captured text is the failure message, so a failing run shows what the agent
            // printed.
            assertEquals(text, 0, process.exitValue());
            assertTrue(text, text.contains("-h,--help"));
            assertTrue(text, text.contains("--httpport <arg>"));
            assertTrue(text, text.contains("-p,--rmiport <arg>"));
            assertTrue(text, text.contains("-s,--server <arg>"));
        } finally {
            output.delete();
        }
    }
}
