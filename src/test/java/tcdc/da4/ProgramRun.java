package tcdc.da4;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import tcdc.da4.server.SpringServerInitializer;

/**
 * For the tests: one of the project's programs run the way a user starts it, its main class in a
 * JVM of its own with the project's JVM options (jvm.options) and the test's class path, its
 * standard output and error added to a file. Also the helpers the tests around such programs
 * share: the server's fixed ports, free ports and removing temporary directories.
 */
public class ProgramRun {

    /** What the server logs once it is up. */
    public static final String SERVER_UP = "Server is now up!";

    private final Process process;

    private final File log;

    /**
     * Starts mainClass with the JVM options and the arguments in directory (null: this JVM's
     * directory); its output goes to the end of log.
     */
    public ProgramRun(File directory, File log, String[] options, String mainClass, String... arguments)
            throws IOException {
        List<String> command = new ArrayList<String>();
        command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
        command.add("@" + new File("jvm.options").getAbsolutePath());
        command.addAll(Arrays.asList(options));
        command.add("-cp");
        command.add(System.getProperty("java.class.path"));
        command.add(mainClass);
        command.addAll(Arrays.asList(arguments));
        this.log = log;
        process = new ProcessBuilder(command).directory(directory).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.appendTo(log)).start();
    }

    /**
     * Starts the server as the README's command does and waits at most seconds for SERVER_UP
     * in the output it adds to log; a server that does not come up is ended.
     */
    public static ProgramRun startServer(File directory, File log, int seconds, String... options) throws Exception {
        int ups = count(read(log), SERVER_UP);
        ProgramRun server = new ProgramRun(directory, log, options, SpringServerInitializer.class.getName());
        try {
            server.waitFor(SERVER_UP, ups + 1, seconds);
        } catch (AssertionError e) {
            server.process.destroyForcibly().waitFor();
            throw e;
        }
        return server;
    }

    public String output() throws IOException {
        return read(log);
    }

    /** How often text is in the output so far. */
    public int count(String text) throws IOException {
        return count(output(), text);
    }

    /** Waits until the output holds the text the given number of times; fails if it does not. */
    public void waitFor(String text, int times, int seconds) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (count(text) < times && process.isAlive() && System.currentTimeMillis() < end) {
            Thread.sleep(200);
        }
        assertTrue("no \"" + text + "\" (" + times + ") in:\n" + output(), count(text) >= times);
    }

    /**
     * Waits at most seconds for the program to end and gives its exit code; a program still
     * running then is ended and gives -1.
     */
    public int waitForExit(int seconds) throws InterruptedException {
        if (process.waitFor(seconds, TimeUnit.SECONDS)) {
            return process.exitValue();
        }
        process.destroyForcibly().waitFor();
        return -1;
    }

    /** Ends the program as Ctrl-C does; one still running after 30 seconds is killed. */
    public void stop() throws InterruptedException {
        process.destroy();
        if (!process.waitFor(30, TimeUnit.SECONDS)) {
            process.destroyForcibly().waitFor();
        }
    }

    /** The file's text, or "" while there is no such file. */
    public static String read(File file) throws IOException {
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), Charset.defaultCharset()) : "";
    }

    private static int count(String text, String part) {
        int count = 0;
        for (int at = text.indexOf(part); at >= 0; at = text.indexOf(part, at + 1)) {
            count++;
        }
        return count;
    }

    /** True when nothing listens on the server's broker, RMI registry and HTTP ports here. */
    public static boolean serverPortsFree() {
        return portIsFree(61616) && portIsFree(1099) && portIsFree(8089);
    }

    private static boolean portIsFree(int port) {
        try {
            new ServerSocket(port).close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** A port nothing listens on just now. */
    public static int freePort() throws IOException {
        ServerSocket socket = new ServerSocket(0);
        try {
            return socket.getLocalPort();
        } finally {
            socket.close();
        }
    }

    /** Deletes the file, or the directory with everything in it (not what its links point to). */
    public static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null && !Files.isSymbolicLink(file.toPath())) {
            for (int index = 0; index < children.length; index++) {
                delete(children[index]);
            }
        }
        file.delete();
    }
}
