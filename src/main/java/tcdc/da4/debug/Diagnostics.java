/*
 * Builds an SWT diagnostics window whose central list collects text lines from several checks: the
 * program arguments and system properties, a network environment test, and a query of agents and
 * their device descriptors on a named server. Buttons add to that list, clear it, or mail its
 * contents, and selecting an item copies it into a wrapping label below the list. main either
 * opens the window at once or, given an "auto" argument, runs the network test first and opens the
 * window only when the test fails. show() must run before the other instance methods, because it
 * creates every widget they use, including the list.
 */
package tcdc.da4.debug;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.mail.MailException;
import org.springframework.mail.SimpleMailMessage;
import org.springframework.mail.javamail.JavaMailSenderImpl;

import tcdc.common.beans.descriptor.DeviceDescriptor;
import tcdc.common.factory.FactoryFactory;
import tcdc.common.util.EnvironmentSanityCheck;
import tcdc.da4.agent.SpringBeanFactory;
import tcdc.da4.console.gui.dialogs.SWTDialogs;
import tcdc.da4.server.ejb.agent.Agent;
import tcdc.da4.server.interfaces.BackupSystem;

/**
 * Holds the widgets as fields so that the selection listeners and check methods can reach the
 * shared output list after show() has built it.
 */
public class Diagnostics {

    /**
     * Created by show(). It stays null until then, so runEventLoop(), auto() and
     * showSelectedItem() all depend on show() running first.
     */
    private Shell sShell = null;

    private Group group = null;

    private Composite composite = null;

    private Button btnCheckNetwork = null;

    private Button btnCheckServer = null;

    private Button btnQuit = null;

    /**
     * Starts as "localhost". checkServer() reads its current text each time it runs, so edits take
     * effect on the next click.
     */
    private Text serverAddress = null;

    private Label lblServerAddress = null;

    private Label lblSelection = null;

    /**
     * The single output sink. Every check appends plain strings here, getListText() serialises it
     * for mailing, and Clear empties it.
     */
    private List list = null;

    private Composite buttonComposite = null;

    private Button btnClear = null;

    private Button btnDumpSysInfo = null;

    private Button btnSendOutput = null;

    /**
     * Kept only so that dumpSysInfo() can echo the arguments; it may be null when the object is
     * built directly rather than through main.
     */
    private final String[] args;

    /**
     * One instance is shared between checkNetwork() and the success path of auto(), which prints
     * this checker's toString() after performTest() has run.
     */
    private EnvironmentSanityCheck environmentChecker = new EnvironmentSanityCheck();

    public Diagnostics(String[] args) {
        this.args = args;
    }

    private void createScrolledComposite() {
        GridData scrolledData = new GridData();
        scrolledData.horizontalAlignment = GridData.FILL;
        scrolledData.grabExcessHorizontalSpace = true;
        scrolledData.grabExcessVerticalSpace = true;
        scrolledData.verticalAlignment = GridData.FILL;
    }

    /** Initializes the button row below the diagnostic output */
    private void createComposite1() {
        GridLayout layout = new GridLayout();
        layout.numColumns = 2;
        GridData clearData = new GridData();
        clearData.horizontalAlignment = GridData.CENTER;
        clearData.verticalAlignment = GridData.CENTER;

        GridData btnClearLayoutData = new GridData();
        btnClearLayoutData.horizontalAlignment = GridData.END;
        btnClearLayoutData.verticalAlignment = GridData.CENTER;
        // The group must already exist here, which is why createGroup() calls this method last. In
        // the group's one-column layout, this row sits below the list and the selection label.
        buttonComposite = new Composite(group, SWT.NONE);
        buttonComposite.setLayoutData(btnClearLayoutData);
        buttonComposite.setLayout(layout);
        btnSendOutput = new Button(buttonComposite, SWT.NONE);
        btnSendOutput.setText("Send output to Plan/B Support");
        btnSendOutput.setToolTipText("Sends the diagnostic output to the author of Plan/B, it will ask for confirmation first!");
        btnSendOutput.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                sendOutputToMe();
            }
        });

        btnClear = new Button(buttonComposite, SWT.NONE);
        btnClear.setText("Clear");
        btnClear.setToolTipText("Clear the diagnostic output");
        btnClear.setLayoutData(clearData);
        btnClear.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // The selection label is cleared as well, because otherwise it would keep showing
                // text from an item that has been removed.
                list.removeAll();
                lblSelection.setText("");
            }
        });
    }

    protected void sendOutputToMe() {
        // The mail is sent only when the dialog returns 0; any other answer returns before a
        // mailer is built.
        int input = SWTDialogs
                .getInstance()
                .question("Confirm",
                          "This will send only the output listed in the 'Diagnostic Output'. Is that OK?",
                          SWTDialogs.YES_NO,
                          0);
        if (input != 0) {
            return;
        }

        JavaMailSenderImpl mailer = new JavaMailSenderImpl();
        // The SMTP host can be set with the diagnostics.mail.host system property; the fixed
        // default is used only when that property is absent.
        mailer.setHost(System.getProperty("diagnostics.mail.host", "mail.support.example"));

        SimpleMailMessage message = new SimpleMailMessage();
        // Keeps this placeholder if the local host lookup throws, so the sender and subject lines
        // are still well formed.
        String hostAddress = "unresolved-host.example";
        try {
            InetAddress host = InetAddress.getLocalHost();
            hostAddress = host.getCanonicalHostName();

        } catch (UnknownHostException e) {
            // ignore
        }

        message.setFrom("diags@" + hostAddress);

        message.setSubject("Diagnostics for " + System.getProperty("user.name") + " at "
                + hostAddress);

        message.setSentDate(new Date());

        message.setTo("diagnostics@support.example");
        // The body is a snapshot of the list taken at send time, so lines added later are not
        // included.
        message.setText(getListText());

        try {
            mailer.send(message);
        } catch (MailException e) {
            // A failure is reported by adding to the same list, so a second attempt would also
            // mail this error line.
            list.add("Error sending output: " + e.getMessage());
        }
    }

    private String getListText() {
        // Each item is followed by CRLF, the last one included. For example, items "a" and "b"
        // give "a\r\nb\r\n", and an empty list gives an empty string.
        StringBuffer buffer = new StringBuffer();
        for (int index = 0; index < list.getItemCount(); index++) {
            String line = list.getItem(index);
            buffer.append(line);
            buffer.append("\r\n");
        }

        return buffer.toString();
    }

    public static void main(String[] args) {
        Diagnostics view = new Diagnostics(args);
        // In the interactive path, show() only builds the widgets, and runEventLoop() opens the
        // shell and blocks until it is closed.
        if (autoArgSpecified(args)) {
            // auto() runs its own event loop when the gui is needed
            view.auto();

        } else {
            view.show();
            view.runEventLoop();
        }

    }

    private static boolean autoArgSpecified(String[] args) {
        // The match is case-insensitive and may be at any position, so "x AUTO" selects auto mode;
        // null or no arguments mean interactive mode.
        if (args == null || args.length == 0) {
            return false;
        }
        for (int index = 0; index < args.length; index++) {
            String argument = args[index];
            if (argument.equalsIgnoreCase("auto")) {
                return true;
            }

        }
        return false;
    }

    /**
     * Builds the gui and runs the environmental sanity check. If the check completes ok, print
     * its result and quit. Otherwise, show a dialog to warn, then open the gui with the outcome
     * of the check in the output.
     */
    private void auto() {

        // The widgets must exist before checkNetwork() runs, because the test results are written
        // into the list; the shell stays hidden until the outcome is known.
        show();

        // launch the test, but don't open the gui until the result is
        // determined

        if (!checkNetwork()) {
            // there is a problem, open the full diagnostics view
            SWTDialogs
                    .getInstance()
                    .information("Possible Diagnostic Problem",
                                 "The install diagnostics have detected a possible setup problem with your machine. The Diagnostic tool will now open, to provide you more details. If you wish, you can email these details to the author.",
                                 SWTDialogs.OK,
                                 0);
            // Opening here lets the first result be selected and shown in the label before the
            // loop starts; runEventLoop() then calls open again on the visible shell.
            sShell.open();
            list.select(0);
            showSelectedItem();

            runEventLoop();
        } else {
            // create simple log and quit

            System.out.print(environmentChecker.toString());

            // Exits without ever opening the shell, so on success the only output is the text
            // printed to standard output.
            System.exit(0);

        }

    }

    /**
     * This method initializes sShell
     */
    public void show() {
        // This order fixes the vertical stacking in the shell's one-column grid: the control row
        // goes on top and the output group below it.
        sShell = new Shell();
        sShell.setText("Diagnostics");
        sShell.setLayout(new GridLayout());
        createComposite();
        createGroup();
        sShell.setSize(new Point(764, 309));

    }

    private void runEventLoop() {
        // Blocks until the shell is disposed, by Quit or by the window being closed, and then
        // disposes the default display, so this method is meant to run once per process.
        sShell.open();
        Display display = Display.getDefault();
        while (!sShell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        display.dispose();

    }

    /**
     * This method initializes group
     */
    private void createGroup() {
        GridData listData = new GridData();
        listData.horizontalAlignment = GridData.FILL;
        listData.grabExcessHorizontalSpace = true;
        listData.grabExcessVerticalSpace = true;
        listData.verticalAlignment = GridData.FILL;
        GridData textAreaData = new GridData();
        textAreaData.horizontalAlignment = GridData.FILL;
        textAreaData.verticalAlignment = GridData.FILL;
        GridData fillData = new GridData();
        fillData.grabExcessHorizontalSpace = true;
        fillData.verticalAlignment = GridData.FILL;
        fillData.horizontalAlignment = GridData.FILL;
        fillData.grabExcessVerticalSpace = true;
        group = new Group(sShell, SWT.NONE);
        group.setText("Diagnostic Output");
        group.setLayout(new GridLayout());
        createScrolledComposite();
        group.setLayoutData(fillData);
        // Fills and grabs space in both directions, so extra window height goes to the list rather
        // than to the label or the button row.
        list = new List(group, SWT.BORDER | SWT.V_SCROLL);
        list.setLayoutData(listData);
        list.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                showSelectedItem();
            }
        });
        // Wraps long selections; the layout pass in showSelectedItem() lets it take up the height
        // its new text needs.
        lblSelection = new Label(group, SWT.WRAP);
        lblSelection.setText("");
        lblSelection.setLayoutData(textAreaData);
        createComposite1();

    }

    /**
     * This method initializes composite
     */
    private void createComposite() {
        GridData serverAddressData = new GridData();
        serverAddressData.horizontalAlignment = GridData.FILL;
        serverAddressData.grabExcessHorizontalSpace = true;
        serverAddressData.verticalAlignment = GridData.CENTER;
        GridData checkServerData = new GridData();
        checkServerData.horizontalAlignment = GridData.BEGINNING;
        checkServerData.grabExcessHorizontalSpace = false;
        checkServerData.verticalAlignment = GridData.CENTER;
        GridData checkNetworkData = new GridData();
        checkNetworkData.horizontalAlignment = GridData.BEGINNING;
        checkNetworkData.verticalAlignment = GridData.CENTER;
        GridLayout layout = new GridLayout();
        // All the controls share one row; only the server address field grabs extra width, so it
        // stretches when the window is resized.
        layout.numColumns = 7;
        layout.makeColumnsEqualWidth = false;
        GridData gridData = new GridData();
        gridData.horizontalAlignment = GridData.FILL;
        gridData.grabExcessHorizontalSpace = true;
        gridData.verticalAlignment = GridData.CENTER;
        composite = new Composite(sShell, SWT.NONE);
        composite.setLayoutData(gridData);
        composite.setLayout(layout);
        btnDumpSysInfo = new Button(composite, SWT.NONE);
        btnDumpSysInfo.setText("Dump Sysinfo");
        btnDumpSysInfo.setToolTipText("Dumps all system properties");
        btnDumpSysInfo.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                dumpSysInfo();
            }
        });

        btnCheckNetwork = new Button(composite, SWT.NONE);
        btnCheckNetwork.setText("Check network");
        btnCheckNetwork
                .setToolTipText("Checks that the machine has a name, and that reverse DNS resolution is setup as Plan/B expects");
        btnCheckNetwork.setLayoutData(checkNetworkData);
        btnCheckNetwork.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // The boolean result is ignored here; only auto() acts on it.
                checkNetwork();
            }
        });
        lblServerAddress = new Label(composite, SWT.NONE);
        lblServerAddress.setText("Server address:");
        serverAddress = new Text(composite, SWT.BORDER);
        serverAddress.setText("localhost");
        serverAddress.setLayoutData(serverAddressData);
        btnCheckServer = new Button(composite, SWT.NONE);
        btnCheckServer.setText("Check Devices / Server Comms");
        btnCheckServer
                .setToolTipText("Attempts to contact the named server, and request a list of all agents, and their descriptors.");
        btnCheckServer.setLayoutData(checkServerData);
        btnCheckServer.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                checkServer();
            }
        });
        btnQuit = new Button(composite, SWT.NONE);
        btnQuit.setText("Quit");
        btnQuit.setToolTipText("Quit the Diagnostics window");
        btnQuit.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Ends the process immediately, skipping the display disposal done at the end of
                // runEventLoop().
                System.exit(0);
            }
        });

    }

    protected void dumpSysInfo() {
        Properties properties = System.getProperties();
        Set keys = properties.keySet();
        java.util.List<String> sortedKeys = new ArrayList<String>(keys);
        // The keys are sorted by name, so the property lines appear in alphabetical order after
        // the arguments.
        Collections.sort(sortedKeys);

        // Each argument gets its own line under this header. With no arguments, only the header is
        // added before the properties.
        list.add("Arguments: ");
        if (args != null) {
            for (int index = 0; index < args.length; index++) {
                String arg = args[index];
                list.add(arg);

            }
        }

        for (Iterator iter = sortedKeys.iterator(); iter.hasNext();) {
            Object key = iter.next();
            Object value = properties.get(key);
            list.add(key + " = " + value);

        }
    }

    protected boolean checkNetwork() {
        // Runs the test first and then copies every result line into the list, so the lines are
        // added even when the test fails and the caller sees both the details and the overall
        // outcome.
        boolean result = environmentChecker.performTest();

        for (Iterator iter = environmentChecker.getResults().iterator(); iter.hasNext();) {
            String element = (String) iter.next();
            list.add(element);

        }
        return result;
    }

    private void checkServer() {
        try {
            // Builds the connection in order: a messaging context, connection properties derived
            // from the typed server address, and a bootstrap context that uses both. It then
            // configures the factory with that context before looking up the server bean.
            ConfigurableApplicationContext msging = SpringBeanFactory
                    .getAgentMessagingFactory(null);

            Properties props = SpringBeanFactory.getAgentConnectionConfiguration(serverAddress
                    .getText());
            ConfigurableApplicationContext agentconfig = SpringBeanFactory.getAgentBootstrapFactory(
                                                                                                    msging,
                                                                                                    props);
            FactoryFactory.configure(agentconfig);
            BackupSystem system = (BackupSystem) agentconfig.getBean("backupserver");

            Collection agents = system.getAgents();
            for (Iterator iter = agents.iterator(); iter.hasNext();) {
                Agent agent = (Agent) iter.next();
                // Each agent line is followed by one indented line per descriptor, for example
                // "Found Agent: x" and then " -  d1".
                list.add("Found Agent: " + agent.getName());

                Collection everyDescriptor = agent.getEveryDescriptor();
                for (Iterator iterator = everyDescriptor.iterator(); iterator.hasNext();) {
                    DeviceDescriptor descriptor = (DeviceDescriptor) iterator.next();
                    list.add(" - " + descriptor);

                }
            }

        } catch (Throwable t) {
            list.add("Error checking server");
            StringWriter writer = new StringWriter();
            PrintWriter pWriter = new PrintWriter(writer);
            t.printStackTrace(pWriter);
            // The whole stack trace goes in as one multi-line item, so selecting it shows the full
            // trace in the label.
            list.add(writer.toString());
        }
    }

    private void showSelectedItem() {
        if (list.getSelectionCount() > 0) {
            String[] selection = list.getSelection();
            String result = "";
            for (int i = 0; i < selection.length; i++) {
                String item = selection[i];
                // Joins the selected items with ", ", for example ["a", "b"] becomes "a, b"; a
                // single selection is shown as it is.
                result += item;
                if (i < selection.length - 1) {
                    result += ", ";
                }

            }

            lblSelection.setText(result);
        } else {
            lblSelection.setText("");
        }
        // Lays out the shell again, descending into all children, so the label can resize to fit
        // its changed text.
        sShell.layout(true, true);
    }

}
