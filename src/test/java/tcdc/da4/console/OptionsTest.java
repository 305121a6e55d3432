/*
 * Checks the console's Options view against a server started by the ServerForConsole fixture. The
 * fixture starts and connects to the server, and AnsweringDialogs is installed so that dialog
 * texts are recorded. A ServerOptionsView in a bare Shell is then filled and saved, and the test
 * waits for the server's output to report the WINS address. The shell, the connection and the
 * server are torn down and started again, the view is rebuilt to check that the values came back,
 * and a change saved directly through the model must appear after Refresh. The finally block
 * restores the dialogs, disposes any shell and closes the fixture, even when an assertion fails.
 */
package tcdc.da4.console;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

import tcdc.da4.ProgramRun;
import tcdc.da4.console.gui.components.options.ServerOptionsView;
import tcdc.da4.console.gui.dialogs.SWTDialogs;
import tcdc.da4.server.Configuration;

/**
 * The console's Options view against a server in a JVM of its own. The e-mail settings
 * and the WINS server are entered and saved; the server's agent applies the WINS server; after a
 * restart of the server the view shows them again, and Refresh fetches a change made meanwhile.
 * Needs a display (xvfb-run).
 */
public class OptionsTest {

    @Test
    public void settingsAreSavedAppliedAndShownAgainAfterARestart() throws Exception {
        // The test is skipped rather than failed when the server ports are taken.
        assumeTrue("a server is already running here", ProgramRun.serverPortsFree());
        final ServerForConsole fixture = new ServerForConsole();
        ServerForConsole.AnsweringDialogs dialogs = new ServerForConsole.AnsweringDialogs();
        Shell shell = null;
        try {
            fixture.startServer();
            fixture.connect();
            // Installed before the view is built, so the messages from the save are recorded in
            // dialogs.
            SWTDialogs.setInstance(dialogs);
            shell = new Shell(Display.getDefault());
            shell.setLayout(new FillLayout());
            ServerOptionsView view = new ServerOptionsView(shell, fixture.model());
            shell.open();
            ServerForConsole.fieldAfter(view, "SMTP Server address").setText("localhost");
            ServerForConsole.fieldAfter(view, "Recipient address").setText("backup@localhost");
            // Presses the Always button, whose selection must still be set after the restart.
            ServerForConsole.press(view, "Always");
            ServerForConsole.fieldAfter(view, "WINS Server Address").setText("127.0.0.1");
            ServerForConsole.press(view, "Save configuration");
            // Saving a new WINS address must raise a message about the change.
            assertTrue(dialogs.last(), dialogs.last().contains("changed the WINS address"));
            // Polls the server's output until the agent logs that it applied 127.0.0.1.
            ServerForConsole.waitFor("the agent to apply the WINS server", new ServerForConsole.Condition() {
                public boolean holds() throws Exception {
                    return fixture.serverOutput().contains("Setting WINS Server address to 127.0.0.1");
                }
            });
            // The shell, the connection and the server are all closed, so the second view can only
            // show what the server kept across the restart.
            shell.dispose();
            fixture.disconnect();
            fixture.stopServer();

            fixture.startServer();
            fixture.connect();
            shell = new Shell(Display.getDefault());
            shell.setLayout(new FillLayout());
            view = new ServerOptionsView(shell, fixture.model());
            shell.open();
            assertEquals("localhost", ServerForConsole.fieldAfter(view, "SMTP Server address").getText());
            assertEquals("backup@localhost", ServerForConsole.fieldAfter(view, "Recipient address").getText());
            assertTrue(ServerForConsole.find(view, Button.class, "Always").getSelection());
            assertEquals("127.0.0.1", ServerForConsole.fieldAfter(view, "WINS Server Address").getText());

            // The recipient is changed through the model, outside the view, so the field keeps the
            // old value until Refresh fetches it.
            Configuration changed = fixture.model().getConfiguration();
            changed.setRecipient("other@localhost");
            fixture.model().saveConfiguration(changed);
            ServerForConsole.press(view, "Refresh");
            assertEquals("other@localhost", ServerForConsole.fieldAfter(view, "Recipient address").getText());
        } finally {
            // Cleared even on failure, so later code gets no answering dialogs.
            SWTDialogs.setInstance(null);
            // shell is still null when startup fails before the first Shell is made.
            if (shell != null) {
                shell.dispose();
            }
            fixture.close();
        }
    }
}
