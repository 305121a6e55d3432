package tcdc.da4.debug;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Runs one of the project's programs the way a user starts it: its main class in a JVM of its
 * own, on the test's class path, with standard output and error kept in one file.
 */
class ProgramRun {

    /** The JVM options the programs need on Java 17 (XStream reaches into these packages). */
    static final String[] OPENS = { "--add-opens", "java.base/java.util=ALL-UNNAMED", "--add-opens",
            "java.base/java.lang=ALL-UNNAMED", "--add-opens", "java.base/java.text=ALL-UNNAMED",
            "--add-opens", "java.base/java.net=ALL-UNNAMED", "--add-opens", "java.base/java.io=ALL-UNNAMED",
            "--add-opens", "java.base/java.lang.reflect=ALL-UNNAMED", "--add-opens",
            "java.desktop/java.beans=ALL-UNNAMED" };

    int exitCode = -1;

    String output = "";

    /**
     * Starts mainClass in directory with the given JVM options and arguments, and waits at most
     * timeoutSeconds for it to end; a program still running then is ended and exitCode stays -1.
     */
    ProgramRun(String mainClass, File directory, String[] jvmOptions, String[] args, long timeoutSeconds)
            throws IOException, InterruptedException {
        List<String> command = new ArrayList<String>();
        command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
        command.addAll(Arrays.asList(jvmOptions));
        command.add("-cp");
        command.add(System.getProperty("java.class.path"));
        command.add(mainClass);
        command.addAll(Arrays.asList(args));
        File log = new File(directory, "program-output.txt");
        Process process = new ProcessBuilder(command).directory(directory).redirectErrorStream(true)
                .redirectOutput(log).start();
        if (process.waitFor(timeoutSeconds, TimeUnit.SECONDS)) {
            exitCode = process.exitValue();
        } else {
            process.destroyForcibly().waitFor();
        }
        output = new String(Files.readAllBytes(log.toPath()), Charset.defaultCharset());
    }

    /** True when nothing listens on the port on this machine. */
    static boolean portIsFree(int port) {
        try {
            new ServerSocket(port).close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** A new empty directory under the temporary directory. */
    static File newDirectory(String prefix) throws IOException {
        return Files.createTempDirectory(prefix).toFile();
    }

    /** Deletes the file, or the directory with everything in it. */
    static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (int index = 0; index < children.length; index++) {
                delete(children[index]);
            }
        }
        file.delete();
    }
}
