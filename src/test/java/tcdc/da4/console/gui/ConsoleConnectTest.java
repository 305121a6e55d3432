package tcdc.da4.console.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.Test;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;

import outlookbar.Item;
import outlookbar.OutlookBar;

import tcdc.common.factory.FactoryFactory;
import tcdc.da4.ProgramRun;
import tcdc.da4.console.actions.ActionManagedApplication;
import tcdc.da4.console.gui.start.SplashScreen;
import tcdc.da4.console.model.PlasticineOutlookDataImpl;
import tcdc.da4.console.prefs.PreferencesFactory;
import tcdc.da4.console.prefs.XStreamPreferences;

/**
 * The admin console against a server started like the README's command in a JVM of its
 * own. Main's own loop runs here (all of Main.main but the environment check and System.exit),
 * with a new user's empty preferences: a wrong address in the connection dialog gives the "Unable
 * to start console" dialog and the connection dialog again; localhost connects and the main
 * window opens with the server's data; each item of the bar shows its view; File > Disconnect
 * brings the dialog back and reconnects; File > Exit ends the loop. The next start connects to
 * the kept address without asking and shows the window as it was left. Needs a display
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

    /** The console of the current start. */
    private Main main;

    @Test
    public void connectsOpensEveryViewReconnectsAndExits() throws Exception {
        assumeTrue("a server is already running here", ProgramRun.serverPortsFree());
        File home = Files.createTempDirectory("consoleconnect").toFile();
        ProgramRun server = ProgramRun.startServer(home, new File(home, "server-output.txt"), (int) (WAIT_MS / 1000),
                "-Duser.home=" + home);
        String oldUserHome = System.getProperty("user.home");
        try {
            // A new user: preferences in an empty home.
            System.setProperty("user.home", home.getPath());
            runConsole(6);
            String prefs = new String(Files.readAllBytes(new File(home, ".planb/preferences.xml").toPath()),
                    Charset.forName("UTF-8"));
            assertTrue(prefs, prefs.contains("<string>server.address</string>")
                    && prefs.contains("<string>localhost</string>"));
            assertTrue(prefs, prefs.contains("<string>planb.Shell</string>"));
            // The next start: no dialog, the window as it was left.
            runConsole(7);
        } finally {
            // Main handed its console context to the device factories; later tests get their own.
            FactoryFactory.configure(null);
            if (!Display.getDefault().isDisposed()) {
                Display.getDefault().dispose();
            }
            System.setProperty("user.home", oldUserHome);
            XStreamPreferences.setPreferences(null);
            PreferencesFactory.setPreferences(null);
            server.stop();
            ProgramRun.delete(home);
        }
    }

    /**
     * Starts the console as Main.main does, with the preferences read anew from user.home, and
     * plays the user's steps until steps of them are done and Main's loop has ended.
     */
    private void runConsole(final int steps) throws Exception {
        XStreamPreferences.setPreferences(null);
        PreferencesFactory.setPreferences(null);
        Main.application = null;
        main = new Main();
        final Display display = Display.getDefault();
        final long end = System.currentTimeMillis() + 3 * WAIT_MS;
        display.timerExec(200, new Runnable() {
            public void run() {
                if (failure == null && done.size() < steps) {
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
                if (!display.isDisposed() && done.size() < steps) {
                    display.timerExec(200, this);
                }
            }
        });
        try {
            Method startEverything = Main.class.getDeclaredMethod("startEverything");
            startEverything.setAccessible(true);
            startEverything.invoke(main);
        } finally {
            closeContexts(main);
        }
        assertNull(failure, failure);
        assertEquals(steps, done.size());
    }

    /**
     * One step of the user's way, done when what it waits for is on the screen: a wrong address in
     * the connection dialog, OK in the dialog that explains it, localhost in the connection dialog,
     * every view of the main window and Disconnect, OK in the dialog again, Exit; at the next
     * start, Exit.
     */
    private void step(Display display) throws Exception {
        Shell dialog = shellTitled(display, "Connect to Server...");
        Shell unable = shellTitled(display, "Unable to start console");
        assertTrue("asked for the address again", done.size() != 6 || dialog == null);
        if (done.size() == 0 && dialog != null) {
            Text address = (Text) find(dialog, Text.class);
            assertEquals("localhost", address.getText());
            address.setText("nosuchhost.invalid");
            press(dialog, "OK");
            done.add("wrong address given");
            return;
        }
        if (done.size() == 1 && unable != null) {
            press(unable, "OK");
            done.add("unable to start console explained");
            return;
        }
        if ((done.size() == 2 || done.size() == 4) && dialog != null) {
            ((Text) find(dialog, Text.class)).setText("localhost");
            press(dialog, "OK");
            done.add("connection dialog answered");
            return;
        }
        // The window is open once it has closed the splash screen.
        ActionManagedApplication window = Main.application;
        Field splash = Main.class.getDeclaredField("splashScreen");
        splash.setAccessible(true);
        if (window == null || window.getShell() == null || !((SplashScreen) splash.get(main)).isDisposed()) {
            return;
        }
        Shell shell = window.getShell();
        if (done.size() == 3) {
            assertTrue(shell.getText(), shell.getText().contains("connected to localhost"));
            OutlookBar bar = (OutlookBar) find(shell, OutlookBar.class);
            assertEquals("Overview", bar.getSelectedItem().getCaption());
            assertTrue(texts(shell).toString(), texts(shell).contains("The scheduler server is running"));
            PlasticineOutlookDataImpl data = (PlasticineOutlookDataImpl) context(main).getBean("outlookdata");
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
        } else if (done.size() == 5 && texts(shell).contains("The scheduler server is running")) {
            done.add("reconnected");
            shell.setSize(900, 600);
            runMenuItem(shell, "&Exit the console");
        } else if (done.size() == 6) {
            assertEquals(new Point(900, 600), shell.getSize());
            assertTrue(shell.getText(), shell.getText().contains("connected to localhost"));
            done.add("address and window size kept");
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

    /** The console context of main's last connection. */
    private static ApplicationContext context(Main main) throws Exception {
        Field field = Main.class.getDeclaredField("appContext");
        field.setAccessible(true);
        return (ApplicationContext) field.get(main);
    }

    /** Closes the contexts the last connection made, so that nothing reconnects after the test. */
    private static void closeContexts(Main main) throws Exception {
        ApplicationContext context = context(main);
        while (context instanceof ConfigurableApplicationContext) {
            ApplicationContext parent = context.getParent();
            ((ConfigurableApplicationContext) context).close();
            context = parent;
        }
    }
}
