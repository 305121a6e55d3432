/*
 * Runs a fixed series of checks on this machine and builds one "OK: " or "FAILED: " line for each
 * through record. Each line is logged at info or warn and appended to results, which getResults
 * and toString expose. The Java version, both directories and local host resolution decide the
 * outcome of performTest. The operating system line is always OK, and a loopback warning is added
 * without changing the outcome. results is replaced at the start of each run, so it only ever
 * holds the lines of the last run.
 */
package tcdc.common.util;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Checks that this machine can run the program: the Java version, a writable temporary
 * directory and home directory, and a local host name that resolves to an address.
 */
public class EnvironmentSanityCheck {

    private static final Logger logger = Logger.getLogger(EnvironmentSanityCheck.class);

    /**
     * Starts empty, so getResults or toString before any run gives no lines.
     */
    private List<String> results = new ArrayList<String>();

    /**
     * Runs every check, logs it, and keeps one result line for each.
     *
     * @return true when every check passed
     */
    public boolean performTest() {
        // A new list rather than clear(), so a list handed out by an earlier getResults keeps its
        // old lines.
        results = new ArrayList<String>();
        boolean ok = true;
        String version = System.getProperty("java.specification.version");
        // Example: "1.4" starts with "1." and compares below "1.5", so it fails. "1.6" passes, and
        // "11" does not start with "1.", so it passes too.
        boolean javaOk = version != null && !(version.startsWith("1.") && version.compareTo("1.5") < 0);
        // The non-short-circuit &= lets every later check still run and be recorded after a
        // failure.
        ok &= record(javaOk,
                "Java " + System.getProperty("java.version") + " from " + System.getProperty("java.vendor"));
        // The return value is ignored, so this line never affects the outcome.
        record(true, "Operating system " + System.getProperty("os.name") + " " + System.getProperty("os.version")
                + " (" + System.getProperty("os.arch") + ")");
        ok &= checkWritable("Temporary directory", System.getProperty("java.io.tmpdir"));
        ok &= checkWritable("Home directory", System.getProperty("user.home"));
        try {
            InetAddress local = Resolver.getLocalHost();
            record(true, "Local host " + local.getHostName() + " has address " + local.getHostAddress());
            if (local.isLoopbackAddress()) {
                // Added directly with no OK or FAILED prefix, and ok is left unchanged, so a
                // loopback address only warns.
                results.add("WARNING: the local host address is a loopback address, other machines cannot reach it");
                logger.warn(results.get(results.size() - 1));
            }
        } catch (IOException e) {
            // UnknownHostException is an IOException, so a failed lookup from Resolver lands here.
            ok &= record(false, "The local host name does not resolve: " + e.getMessage());
        }
        return ok;
    }

    private boolean checkWritable(String what, String directory) {
        if (directory == null) {
            return record(false, what + " is not set");
        }
        try {
            // Actually creating a file proves write permission; a missing directory or one without
            // rights makes createTempFile throw an IOException.
            File probe = File.createTempFile("check", ".tmp", new File(directory));
            probe.delete();
            return record(true, what + " " + directory + " is writable");
        } catch (IOException e) {
            return record(false, what + " " + directory + " is not writable: " + e.getMessage());
        }
    }

    /**
     * Returns passed so callers can fold the check into ok in one expression.
     */
    private boolean record(boolean passed, String message) {
        String line = (passed ? "OK: " : "FAILED: ") + message;
        results.add(line);
        if (passed) {
            logger.info(line);
        } else {
            logger.warn(line);
        }
        return passed;
    }

    /**
     * The result lines of the last performTest(), in order.
     */
    public List<String> getResults() {
        // The live list itself is returned, so the caller sees any later changes made to it.
        return results;
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer();
        for (String line : results) {
            buffer.append(line).append('\n');
        }
        return buffer.toString();
    }
}
