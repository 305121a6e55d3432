package tcdc.da4.console.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.Test;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;

import outlookbar.Item;
import outlookbar.OutlookBar;

import tcdc.da4.console.actions.ActionManagedApplication;
import tcdc.da4.console.model.PlasticineOutlookDataImpl;
import tcdc.da4.console.prefs.PreferencesFactory;
import tcdc.da4.console.prefs.XStreamPreferences;
import tcdc.da4.server.SpringServerInitializer;

/**
 * C1, C11: the admin console against a server started like the README's command in a JVM of its
 * own. Main's own loop runs here (all of Main.main but the environment check and System.exit),
 * with a new user's empty preferences: the connection dialog is answered with its prefilled
 * localhost, the main window opens with the server's data, each item of the bar shows its view,
 * File > Disconnect brings the dialog back and reconnects, File > Exit ends the loop, and the
 * server address and the window layout are in the preferences afterwards. Needs a display
 * (xvfb-run).
 */
public class ConsoleConnectTest {

    private static final long WAIT_MS = 40000;

    /** The caption of each item of the bar and the heading of the view it shows. */
    private static final String[][] VIEWS = { { "Overview", "Overview" }, { "Devices", "Devices" },
            { "Jobs", "Jobs" }, { "Options", "Backup Server Options" },
            { "Backup Logs", "Backup Activity Log" }, { "Server Log", "Backup Server Log" } };

    /** The steps done so far, and the first failure; both read by the test thread at the end. */
    private final List<String> done = new ArrayList<String>();

    private String failure;

    @Test
    public void connectsOpensEveryViewReconnectsAndExits() throws Exception {
        assumeTrue("a server is already running here", portIsFree(61616) && portIsFree(1099) && portIsFree(8089));
        File home = Files.createTempDirectory("consoleconnect").toFile();
        Process server = startServer(home);
        String oldUserHome = System.getProperty("user.home");
        Main main = new Main();
        try {
            // A new user: preferences in an empty home.
            System.setProperty("user.home", home.getPath());
            XStreamPreferences.setPreferences(null);
            PreferencesFactory.setPreferences(null);
            Main.application = null;

            final Display display = Display.getDefault();
            final long end = System.currentTimeMillis() + 3 * WAIT_MS;
            display.timerExec(200, new Runnable() {
                public void run() {
                    if (failure == null && done.size() < 4) {
                        if (System.currentTimeMillis() > end) {
                            failure = "timed out after " + done;
                        } else {
                            try {
                                step(display);
                            } catch (Throwable e) {
                                failure = done + ": " + e;
                            }
                        }
                    }
                    if (failure != null) {
                        // Closes whatever is open, so that Main's loop ends (a closed connection
                        // dialog counts as Cancel).
                        for (Shell shell : display.getShells()) {
                            shell.close();
                        }
                    }
                    if (!display.isDisposed() && done.size() < 4) {
                        display.timerExec(200, this);
                    }
                }
            });
            Method startEverything = Main.class.getDeclaredMethod("startEverything");
            startEverything.setAccessible(true);
            startEverything.invoke(main);

            assertNull(failure, failure);
            assertEquals(4, done.size());
            String prefs = new String(Files.readAllBytes(new File(home, ".planb/preferences.xml").toPath()),
                    Charset.forName("UTF-8"));
            assertTrue(prefs, prefs.contains("<string>server.address</string>")
                    && prefs.contains("<string>localhost</string>"));
            assertTrue(prefs, prefs.contains("<string>planb.Shell</string>"));
        } finally {
            closeContexts(main);
            if (!Display.getDefault().isDisposed()) {
                Display.getDefault().dispose();
            }
            System.setProperty("user.home", oldUserHome);
            XStreamPreferences.setPreferences(null);
            PreferencesFactory.setPreferences(null);
            server.destroy();
            server.waitFor();
            delete(home);
        }
    }

    /**
     * One step of the user's way, done when what it waits for is on the screen: OK in the
     * connection dialog, every view of the main window and Disconnect, OK again, Exit.
     */
    private void step(Display display) throws Exception {
        Shell dialog = shellTitled(display, "Connect to Server...");
        if ((done.size() == 0 || done.size() == 2) && dialog != null) {
            press(dialog, "OK");
            done.add("connection dialog answered");
            return;
        }
        ActionManagedApplication window = Main.application;
        if (window == null || window.getShell() == null || !window.getShell().isVisible()) {
            return;
        }
        Shell shell = window.getShell();
        if (done.size() == 1) {
            assertTrue(shell.getText(), shell.getText().contains("connected to localhost"));
            OutlookBar bar = (OutlookBar) find(shell, OutlookBar.class);
            assertEquals("Overview", bar.getSelectedItem().getCaption());
            assertTrue(texts(shell).toString(), texts(shell).contains("The scheduler server is running"));
            PlasticineOutlookDataImpl data = (PlasticineOutlookDataImpl) context(Main.class, null).getBean("outlookdata");
            Item[] items = data.getCategories()[0].getCategoryItems();
            assertEquals(VIEWS.length, items.length);
            for (int i = 0; i < items.length; i++) {
                assertEquals(VIEWS[i][0], items[i].getCaption());
                bar.setSelectedItem(items[i]);
                waitFor(display, shell, VIEWS[i][1]);
            }
            // the devices view lists the server's own agent
            bar.setSelectedItem(items[1]);
            waitFor(display, shell, "Backup Server");
            done.add("main window and views shown");
            runMenuItem(shell, "&Disconnect from server ...");
        } else if (done.size() == 3 && texts(shell).contains("The scheduler server is running")) {
            done.add("reconnected");
            runMenuItem(shell, "&Exit the console");
        }
    }

    /** Runs the event loop until text is on a visible control of shell, at most WAIT_MS. */
    private static void waitFor(Display display, Shell shell, String text) {
        long end = System.currentTimeMillis() + WAIT_MS;
        while (!texts(shell).contains(text)) {
            assertTrue("not shown: " + text + " in " + texts(shell), System.currentTimeMillis() < end);
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
    }

    /** The texts of every visible label, heading and tree item in control. */
    private static List<String> texts(Control control) {
        List<String> texts = new ArrayList<String>();
        if (!control.isVisible()) {
            return texts;
        }
        if (control instanceof Label) {
            texts.add(((Label) control).getText());
        } else if (control instanceof CLabel) {
            texts.add(((CLabel) control).getText());
        } else if (control instanceof Tree) {
            addItems(((Tree) control).getItems(), texts);
        }
        if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                texts.addAll(texts(child));
            }
        }
        return texts;
    }

    private static void addItems(TreeItem[] items, List<String> texts) {
        for (TreeItem item : items) {
            texts.add(item.getText());
            addItems(item.getItems(), texts);
        }
    }

    private static Control find(Control control, Class type) {
        if (type.isInstance(control)) {
            return control;
        }
        if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                Control found = find(child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Shell shellTitled(Display display, String title) {
        for (Shell shell : display.getShells()) {
            if (!shell.isDisposed() && shell.isVisible() && title.equals(shell.getText())) {
                return shell;
            }
        }
        return null;
    }

    /** Presses the button as a click does. */
    private static void press(Composite composite, String text) {
        Button button = (Button) findButton(composite, text);
        assertTrue("no button " + text, button != null);
        button.notifyListeners(SWT.Selection, new Event());
    }

    private static Control findButton(Control control, String text) {
        if (control instanceof Button && text.equals(((Button) control).getText())) {
            return control;
        }
        if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                Control found = findButton(child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Chooses the item of the window's File menu as a click does. */
    private static void runMenuItem(Shell shell, String text) {
        Menu file = shell.getMenuBar().getItem(0).getMenu();
        for (MenuItem item : file.getItems()) {
            if (text.equals(item.getText())) {
                item.notifyListeners(SWT.Selection, new Event());
                return;
            }
        }
        throw new AssertionError("no menu item " + text);
    }

    /** Main's console context (the instance main, or the one Main.application's window runs in). */
    private static ApplicationContext context(Class type, Object main) throws Exception {
        return tcdc.da4.console.ObjectFactory.getInstance().getBeanFactory();
    }

    /** Closes the contexts the last connection made, so that nothing reconnects after the test. */
    private static void closeContexts(Main main) throws Exception {
        Field field = Main.class.getDeclaredField("appContext");
        field.setAccessible(true);
        ApplicationContext context = (ApplicationContext) field.get(main);
        while (context instanceof ConfigurableApplicationContext) {
            ApplicationContext parent = context.getParent();
            ((ConfigurableApplicationContext) context).close();
            context = parent;
        }
    }

    /** The server as the README starts it, in home, once it logs that it is up. */
    private static Process startServer(File home) throws Exception {
        List<String> command = new ArrayList<String>();
        command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
        command.add("@" + new File("jvm.options").getAbsolutePath());
        command.add("-Duser.home=" + home);
        command.add("-cp");
        command.add(System.getProperty("java.class.path"));
        command.add(SpringServerInitializer.class.getName());
        File output = new File(home, "server-output.txt");
        Process process = new ProcessBuilder(command).directory(home).redirectErrorStream(true)
                .redirectOutput(output).start();
        long end = System.currentTimeMillis() + WAIT_MS;
        while (!read(output).contains("Server is now up!") && process.isAlive()
                && System.currentTimeMillis() < end) {
            Thread.sleep(200);
        }
        if (!read(output).contains("Server is now up!")) {
            process.destroyForcibly().waitFor();
            throw new AssertionError("the server did not start: " + read(output));
        }
        return process;
    }

    private static String read(File file) throws IOException {
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), Charset.defaultCharset()) : "";
    }

    private static boolean portIsFree(int port) {
        try {
            new ServerSocket(port).close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
