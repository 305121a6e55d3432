package tcdc.da4.console;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;

import outlookbar.Item;
import outlookbar.OutlookBar;

import tcdc.da4.ProgramRun;
import tcdc.da4.console.gui.Main;
import tcdc.da4.console.gui.dialogs.ISWTDialogs;
import tcdc.da4.console.gui.dialogs.SWTDialogs;
import tcdc.da4.console.gui.start.SplashScreen;
import tcdc.da4.console.model.PlasticineOutlookDataImpl;
import tcdc.da4.console.model.server.BackupSystem;
import tcdc.da4.console.prefs.PreferencesFactory;
import tcdc.da4.console.prefs.XStreamPreferences;

/**
 * Runs the admin console as Main runs it, against a server started like the README's command in a
 * JVM of its own, and walks a user's steps through its windows: each step acts on the widgets as a
 * click or a key does, once what it waits for is on the screen. The console's message boxes are
 * answered by a script (the questions' answers and the input dialogs' texts are queued) and
 * recorded. Needs a display (xvfb-run).
 */
public abstract class ConsoleEditingScript {

    protected static final long WAIT_MS = 40000;

    /** A step of the user's way; false while what it waits for is not there yet. */
    protected interface Step {
        boolean run() throws Exception;
    }

    /** The errors and information the console showed, one line each. */
    protected final List<String> shown = new ArrayList<String>();

    /** The answers (button indexes) to the next questions; 0 (the first button) when empty. */
    protected final LinkedList<Integer> answers = new LinkedList<Integer>();

    /** The texts typed into the next input dialogs. */
    protected final LinkedList<String> inputs = new LinkedList<String>();

    /** The server's and the user's home; the server keeps its data under it. */
    protected File home;

    protected final Main main = new Main();

    private int done;

    private String failure;

    /** Starts the server, runs the console through steps, then exits and stops the server. */
    protected void runConsole(final List<Step> steps) throws Exception {
        assumeTrue("a server is already running here", ProgramRun.serverPortsFree());
        home = Files.createTempDirectory("consoleediting").toFile().getCanonicalFile();
        ProgramRun server = ProgramRun.startServer(home, new File(home, "server-output.txt"), (int) (WAIT_MS / 1000),
                "-Duser.home=" + home);
        String oldUserHome = System.getProperty("user.home");
        ISWTDialogs oldDialogs = SWTDialogs.getInstance();
        try {
            System.setProperty("user.home", home.getPath());
            XStreamPreferences.setPreferences(null);
            PreferencesFactory.setPreferences(null);
            Main.application = null;
            SWTDialogs.setInstance(new ScriptedDialogs());
            final Display display = Display.getDefault();
            final long end = System.currentTimeMillis() + 5 * WAIT_MS;
            display.timerExec(200, new Runnable() {
                public void run() {
                    if (display.isDisposed()) {
                        return;
                    }
                    // scheduled first: a step may block in a dialog's own event loop
                    if (failure != null || done < steps.size()) {
                        display.timerExec(200, this);
                    }
                    if (failure == null && done < steps.size()) {
                        if (System.currentTimeMillis() > end) {
                            failure = "timed out at step " + done + ", shown: " + shown;
                        } else {
                            int index = done++;
                            try {
                                if (!steps.get(index).run() && done == index + 1) {
                                    done = index;
                                }
                            } catch (Throwable e) {
                                e.printStackTrace();
                                if (failure == null) {
                                    failure = "step " + index + ": " + e + ", shown: " + shown;
                                }
                            }
                        }
                    }
                    if (failure != null) {
                        for (Shell shell : display.getShells()) {
                            if (!shell.isDisposed()) {
                                shell.close();
                            }
                        }
                    }
                }
            });
            Method startEverything = Main.class.getDeclaredMethod("startEverything");
            startEverything.setAccessible(true);
            startEverything.invoke(main);
            assertNull(failure, failure);
            assertTrue("stopped after step " + done, done == steps.size());
        } finally {
            closeContexts();
            try {
                Display.getDefault().dispose();
            } catch (RuntimeException e) {
                // what is left of a failed run
                e.printStackTrace();
            }
            SWTDialogs.setInstance(oldDialogs);
            System.setProperty("user.home", oldUserHome);
            XStreamPreferences.setPreferences(null);
            PreferencesFactory.setPreferences(null);
            server.stop();
            ProgramRun.delete(home);
        }
    }

    /** Answers the connection dialog with its prefilled localhost. */
    protected Step connect() {
        return new Step() {
            public boolean run() {
                Shell dialog = shell("Connect to Server...");
                if (dialog != null) {
                    press(dialog, "OK");
                }
                return dialog != null;
            }
        };
    }

    /** Shows the view of the bar's item once the main window is up. */
    protected Step show(final String caption) {
        return new Step() {
            public boolean run() throws Exception {
                Shell window = window();
                if (window == null) {
                    return false;
                }
                PlasticineOutlookDataImpl data = (PlasticineOutlookDataImpl) context().getBean("outlookdata");
                for (Item item : data.getCategories()[0].getCategoryItems()) {
                    if (caption.equals(item.getCaption())) {
                        ((OutlookBar) find(window, OutlookBar.class)).setSelectedItem(item);
                        return true;
                    }
                }
                throw new AssertionError("no item " + caption);
            }
        };
    }

    /** Chooses an item of the main window's File menu. */
    protected Step fileMenu(final String text) {
        return new Step() {
            public boolean run() {
                Menu file = window().getMenuBar().getItem(0).getMenu();
                for (MenuItem item : file.getItems()) {
                    if (text.equals(item.getText())) {
                        item.notifyListeners(SWT.Selection, new Event());
                        return true;
                    }
                }
                throw new AssertionError("no menu item " + text);
            }
        };
    }

    /** The main window once it is open and has closed the splash screen, else null. */
    protected Shell window() {
        try {
            Field splash = Main.class.getDeclaredField("splashScreen");
            splash.setAccessible(true);
            SplashScreen splashScreen = (SplashScreen) splash.get(main);
            if (Main.application == null || Main.application.getShell() == null
                    || Main.application.getShell().isDisposed() || (splashScreen != null && !splashScreen.isDisposed())) {
                return null;
            }
            return Main.application.getShell();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The console's backup system model of the current connection. */
    protected BackupSystem system() throws Exception {
        return (BackupSystem) context().getBean("backupservermodel");
    }

    protected ApplicationContext context() throws Exception {
        Field field = Main.class.getDeclaredField("appContext");
        field.setAccessible(true);
        return (ApplicationContext) field.get(main);
    }

    private void closeContexts() throws Exception {
        ApplicationContext context = context();
        while (context instanceof ConfigurableApplicationContext) {
            ApplicationContext parent = context.getParent();
            ((ConfigurableApplicationContext) context).close();
            context = parent;
        }
    }

    /** The visible shell with that title, else null. */
    protected static Shell shell(String title) {
        for (Shell shell : Display.getDefault().getShells()) {
            if (!shell.isDisposed() && shell.isVisible() && title.equals(shell.getText())) {
                return shell;
            }
        }
        return null;
    }

    /** The visible shell holding a button with that text, else null. */
    protected static Shell shellWithButton(String text) {
        for (Shell shell : Display.getDefault().getShells()) {
            if (!shell.isDisposed() && shell.isVisible() && button(shell, text, 0) != null) {
                return shell;
            }
        }
        return null;
    }

    /** The control of the tab with that text, e.g. the job editor's "What". */
    protected static Composite tab(Composite parent, String text) {
        for (Control control : findAll(parent, TabFolder.class)) {
            for (TabItem item : ((TabFolder) control).getItems()) {
                if (text.equals(item.getText())) {
                    return (Composite) item.getControl();
                }
            }
        }
        throw new AssertionError("no tab " + text);
    }

    /** Shows the tab with that text, as a click on it does. */
    protected static void selectTab(Composite parent, String text) {
        for (Control control : findAll(parent, TabFolder.class)) {
            TabFolder folder = (TabFolder) control;
            for (int i = 0; i < folder.getItemCount(); i++) {
                if (text.equals(folder.getItem(i).getText())) {
                    folder.setSelection(i);
                    Event event = new Event();
                    event.item = folder.getItem(i);
                    folder.notifyListeners(SWT.Selection, event);
                    return;
                }
            }
        }
        throw new AssertionError("no tab " + text);
    }

    /** Presses the (index)th enabled button with that text (its mnemonic left out), as a click does. */
    protected static void press(Composite composite, String text, int index) {
        Button button = button(composite, text, index);
        assertTrue("no button " + text, button != null);
        assertTrue("button " + text + " is disabled", button.isEnabled());
        if ((button.getStyle() & (SWT.CHECK | SWT.RADIO)) != 0) {
            button.setSelection(!button.getSelection());
        }
        button.notifyListeners(SWT.Selection, new Event());
    }

    protected static void press(Composite composite, String text) {
        press(composite, text, 0);
    }

    protected static Button button(Composite composite, String text, int index) {
        for (Control control : findAll(composite, Button.class)) {
            if (text.equals(((Button) control).getText().replace("&", "")) && index-- == 0) {
                return (Button) control;
            }
        }
        return null;
    }

    /** The control placed after the label with that text. */
    protected static Control afterLabel(Composite composite, String text) {
        for (Control control : findAll(composite, Label.class)) {
            if (text.equals(((Label) control).getText())) {
                Control[] siblings = control.getParent().getChildren();
                for (int i = 0; i < siblings.length - 1; i++) {
                    if (siblings[i] == control) {
                        return siblings[i + 1];
                    }
                }
            }
        }
        throw new AssertionError("no label " + text);
    }

    /** Types text into a text field, as the user does. */
    protected static void type(Control text, String value) {
        ((Text) text).setText(value);
    }

    /** Checks or unchecks the row of a check box table, as a click on its box does. */
    protected static void check(Table table, String row, boolean checked) {
        for (TableItem item : table.getItems()) {
            if (row.equals(item.getText())) {
                item.setChecked(checked);
                Event event = new Event();
                event.item = item;
                event.detail = SWT.CHECK;
                table.notifyListeners(SWT.Selection, event);
                return;
            }
        }
        throw new AssertionError("no row " + row);
    }

    /** Selects the tree item with that text, as a click on it does. */
    protected static TreeItem click(Tree tree, String text) {
        TreeItem item = item(tree.getItems(), text);
        assertTrue("no tree item " + text, item != null);
        tree.setSelection(item);
        Event event = new Event();
        event.item = item;
        tree.notifyListeners(SWT.Selection, event);
        return item;
    }

    protected static TreeItem item(TreeItem[] items, String text) {
        for (TreeItem item : items) {
            if (text.equals(item.getText())) {
                return item;
            }
            TreeItem found = item(item.getItems(), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    protected static Control find(Control control, Class type) {
        List<Control> all = findAll(control, type);
        return all.isEmpty() ? null : all.get(0);
    }

    protected static List<Control> findAll(Control control, Class type) {
        List<Control> found = new ArrayList<Control>();
        if (type.isInstance(control)) {
            found.add(control);
        }
        if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                found.addAll(findAll(child, type));
            }
        }
        return found;
    }

    /** Answers the console's message boxes as the script says, and records what they showed. */
    private class ScriptedDialogs implements ISWTDialogs {
        public int information(String title, String message, String[] buttons, int defaultButtonIndex) {
            shown.add(title + ": " + message);
            return 0;
        }

        public int question(String title, String message, String[] buttons, int defaultButtonIndex) {
            shown.add(title + ": " + message);
            return answers.isEmpty() ? 0 : answers.removeFirst().intValue();
        }

        public int showError(String title, String shortMessage, Throwable e) {
            shown.add(title + ": " + shortMessage + ": " + e);
            return 0;
        }

        public int showError(String title, String shortMessage, Throwable e, String[] buttons, int defaultButtonIndex) {
            return showError(title, shortMessage, e);
        }

        public int showError(String title, String shortMessage, String detailMessage) {
            shown.add(title + ": " + shortMessage + " " + detailMessage);
            return 0;
        }

        /**
         * Each opening takes the next queued text and is confirmed at once; with none queued, or
         * a text its validator refuses (OK stays disabled, recorded), it is cancelled.
         */
        public InputDialog constructInputDialog(final String title, String message, String initialValue,
                final IInputValidator inputValidator) {
            return new InputDialog(null, title, message, initialValue, inputValidator) {
                private String value;

                public int open() {
                    if (inputs.isEmpty()) {
                        return CANCEL;
                    }
                    value = inputs.removeFirst();
                    String refusal = inputValidator == null ? null : inputValidator.isValid(value);
                    if (refusal != null) {
                        shown.add(title + ": " + refusal);
                        return CANCEL;
                    }
                    return OK;
                }

                public String getValue() {
                    return value;
                }
            };
        }
    }
}
