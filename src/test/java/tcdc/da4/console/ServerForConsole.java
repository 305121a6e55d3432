package tcdc.da4.console;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.SWT;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;

import tcdc.common.factory.FactoryFactory;
import tcdc.da4.ProgramRun;
import tcdc.da4.console.gui.SpringBeanFactory;
import tcdc.da4.console.gui.dialogs.ISWTDialogs;
import tcdc.da4.console.model.server.BackupSystem;
import tcdc.da4.server.interfaces.RemoteObjectLocator;

/**
 * For the console component tests: a server started like the README's command in a JVM of its own
 * (its data in a temporary directory), and the console's own contexts connected to it as Main
 * connects them. Also the helpers these tests share: dialogs that answer by themselves, finding
 * and pressing controls, and waiting while the display runs.
 */
class ServerForConsole {

    static final long WAIT_MS = 40000;

    final File home;

    private final String[] serverOptions;

    private ProgramRun server;

    private ConfigurableApplicationContext context;

    ServerForConsole(String... serverOptions) throws IOException {
        this.home = Files.createTempDirectory("serverforconsole").toFile();
        this.serverOptions = serverOptions;
    }

    /** Starts the server and waits for "Server is now up!". */
    void startServer() throws Exception {
        List<String> options = new ArrayList<String>(Arrays.asList(serverOptions));
        options.add(0, "-Duser.home=" + home);
        server = ProgramRun.startServer(home, output(), (int) (WAIT_MS / 1000), options.toArray(new String[0]));
    }

    /** Ends the server as Ctrl-C does. */
    void stopServer() throws Exception {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** Connects the console's contexts to the server, as Main.verifyConnection does. */
    void connect() throws Exception {
        disconnect();
        context = SpringBeanFactory.getGUIBeanFactory(SpringBeanFactory.getGUIConnectionConfiguration("localhost"));
        context.getBean("objectfactory");
        context.getBean("backupservermodel");
        context.getBean("requesthandler");
        FactoryFactory.configure(context);
    }

    void disconnect() {
        for (ApplicationContext old = context; old instanceof ConfigurableApplicationContext; old = old.getParent()) {
            ((ConfigurableApplicationContext) old).close();
        }
        context = null;
    }

    /** Disconnects, stops the server and removes its data. */
    void close() throws Exception {
        try {
            disconnect();
        } finally {
            stopServer();
            ProgramRun.delete(home);
        }
    }

    ConfigurableApplicationContext context() {
        return context;
    }

    BackupSystem model() {
        return (BackupSystem) context.getBean("backupservermodel");
    }

    IObjectFactory objectFactory() {
        return (IObjectFactory) context.getBean("objectfactory");
    }

    RemoteObjectLocator locator() {
        return (RemoteObjectLocator) context.getBean("remoteLocator");
    }

    File output() {
        return new File(home, "server-output.txt");
    }

    String serverOutput() throws IOException {
        return ProgramRun.read(output());
    }

    /** A condition waited for while the display runs. */
    interface Condition {
        boolean holds() throws Exception;
    }

    /** Runs the display until the condition holds; fails after WAIT_MS. */
    static void waitFor(String what, Condition condition) throws Exception {
        Display display = Display.getDefault();
        long end = System.currentTimeMillis() + WAIT_MS;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            if (!display.readAndDispatch()) {
                Thread.sleep(20);
            }
        }
    }

    /** Runs the display for a while. */
    static void pump(long ms) throws Exception {
        final long end = System.currentTimeMillis() + ms;
        waitFor("nothing", new Condition() {
            public boolean holds() {
                return System.currentTimeMillis() > end;
            }
        });
    }

    /** The first control of that type and text under the control, or null. */
    static <T extends Control> T find(Control control, Class<T> type, String text) {
        if (type.isInstance(control) && (text == null || text.equals(textOf(control)))) {
            return type.cast(control);
        }
        if (control instanceof Composite) {
            Control[] children = ((Composite) control).getChildren();
            for (int index = 0; index < children.length; index++) {
                T found = find(children[index], type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The text field next after the label with that text. */
    static Text fieldAfter(Control control, String label) {
        Label found = find(control, Label.class, label);
        Control[] siblings = found.getParent().getChildren();
        for (int index = 0; index < siblings.length; index++) {
            if (siblings[index] == found) {
                return (Text) siblings[index + 1];
            }
        }
        throw new AssertionError("no field after " + label);
    }

    private static String textOf(Control control) {
        if (control instanceof Button) {
            return ((Button) control).getText().replace("&", "");
        } else if (control instanceof Label) {
            return ((Label) control).getText();
        } else if (control instanceof Text) {
            return ((Text) control).getText();
        }
        return null;
    }

    /** Presses the button with that text under the control, as a click does. */
    static void press(Control control, String text) {
        Button button = find(control, Button.class, text);
        if (button == null) {
            throw new AssertionError("no button " + text);
        }
        if ((button.getStyle() & (SWT.RADIO | SWT.CHECK)) != 0) {
            button.setSelection(!button.getSelection());
        }
        button.notifyListeners(SWT.Selection, new Event());
    }

    /**
     * The console's dialogs, answering by themselves: each is noted as "title: message" and
     * answered with the button at index answer (0 is OK or Yes).
     */
    static class AnsweringDialogs implements ISWTDialogs {

        final List<String> shown = new ArrayList<String>();

        int answer = 0;

        String last() {
            return shown.isEmpty() ? "" : shown.get(shown.size() - 1);
        }

        private int note(String title, String message) {
            shown.add(title + ": " + message);
            return answer;
        }

        public int information(String title, String message, String[] buttons, int defaultButtonIndex) {
            return note(title, message);
        }

        public int question(String title, String message, String[] buttons, int defaultButtonIndex) {
            return note(title, message);
        }

        public int showError(String title, String shortMessage, Throwable e) {
            return note(title, shortMessage + " " + e);
        }

        public int showError(String title, String shortMessage, Throwable e, String[] buttons, int defaultButtonIndex) {
            return note(title, shortMessage + " " + e);
        }

        public int showError(String title, String shortMessage, String detailMessage) {
            return note(title, shortMessage + " " + detailMessage);
        }

        public InputDialog constructInputDialog(String title, String message, String initialValue,
                IInputValidator inputValidator) {
            throw new UnsupportedOperationException(title);
        }
    }
}
