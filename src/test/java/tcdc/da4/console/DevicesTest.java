/*
 * Drives the console's Devices view and its controller against a real server started in another
 * JVM, with a fake FTP server on the loopback address. The server is told to treat a temporary
 * directory as its CD drive. The single test walks one scripted session: it selects the agent,
 * discovers, saves and tests its mount commands, detects the CD drive, then adds, tests and uses
 * an FTP device. After that it edits, reverts and saves a standard device's mount point, and
 * finally deletes the FTP device. The steps share state on the server, so they must run in this
 * order; messages shown by the console are recorded by AnsweringDialogs and read back with last().
 */
package tcdc.da4.console;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.nio.file.Files;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.Test;
import org.mockftpserver.core.socket.ServerSocketFactory;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.DirectoryEntry;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;

import tcdc.common.beans.descriptor.CDROMDescriptor;
import tcdc.common.beans.descriptor.DeviceDescriptor;
import tcdc.common.beans.descriptor.FTPDeviceDescriptor;
import tcdc.common.beans.descriptor.MountableDeviceDescriptor;
import tcdc.common.beans.descriptor.StandardDeviceDescriptor;
import tcdc.common.factory.FactoryFactory;
import tcdc.da4.ProgramRun;
import tcdc.da4.console.gui.components.devices.DevicesController;
import tcdc.da4.console.gui.components.devices.DevicesView;
import tcdc.da4.console.gui.dialogs.SWTDialogs;
import tcdc.da4.server.ejb.agent.Agent;

/**
 * The console's Devices view, with its own controller, against a server in a JVM
 * of its own (the CD drive is a directory given in tcdc.removable.media) and an FTP server on
 * 127.0.0.1. The agent's mount commands are discovered, saved and tested; the CD drive's detection
 * finds nothing here and says so; an FTP device is added through the editor dialog, tested, saved,
 * taken up by the server's agent and used by it; a standard device's mount point is edited,
 * reverted, saved; the FTP device is deleted. Needs a display (xvfb-run).
 */
public class DevicesTest {

    @Test
    public void commandsAndDevicesAreKeptTestedAndUsed() throws Exception {
        // The test is skipped, not failed, when the server's ports are already taken on this
        // machine.
        assumeTrue("a server is already running here", ProgramRun.serverPortsFree());
        File media = Files.createTempDirectory("devicesmedia").toFile();
        File disk = Files.createTempDirectory("devicesdisk").toFile();
        FakeFtpServer ftp = startFtpServer();
        // The media directory is passed to the server as tcdc.removable.media, which makes it show
        // up as the CD drive, labelled with that path, in the tree.
        ServerForConsole fixture = new ServerForConsole("-Dtcdc.removable.media=" + media);
        ServerForConsole.AnsweringDialogs dialogs = new ServerForConsole.AnsweringDialogs();
        Shell shell = null;
        try {
            fixture.startServer();
            fixture.connect();
            SWTDialogs.setInstance(dialogs);
            shell = new Shell(Display.getDefault());
            shell.setLayout(new FillLayout());
            DevicesView view = new DevicesView(shell, SWT.NONE, fixture.objectFactory(), fixture.model(), fixture.locator());
            shell.setSize(1000, 700);
            shell.open();
            DevicesController controller = view.getController();

            // the server's agent and its descriptors, the CD drive among them
            Tree tree = ServerForConsole.find(view, Tree.class, null);
            assertEquals(1, tree.getItemCount());
            // Each top-level tree item carries its Agent as data, and its children carry the
            // agent's descriptors.
            Agent agent = (Agent) tree.getItem(0).getData();
            select(view, agent);
            assertEquals(agent, controller.getSelectedAgent());
            assertNotNull(item(tree, media.getPath()));

            // Mount commands discovered, saved and tested
            controller.discoverCommandsForSelectedAgent();
            // The failure message is the discovered command itself, so a run on a machine without
            // df shows what was found instead.
            assertTrue(agent.getMountableCommands().getFreeSpaceCommand(), agent.getMountableCommands()
                    .getFreeSpaceCommand().contains("df"));
            controller.saveCurrentAgent();
            assertTrue(dialogs.last(), dialogs.last().startsWith("Success"));
            // Saving sends the agent to the server, so the server's copy must now hold the same
            // mount commands.
            assertEquals(agent.getMountableCommands(), serverAgent(fixture).getMountableCommands());
            controller.testAgentOrDescriptorBeingEdited(false);
            assertTrue(dialogs.last(), dialogs.last().startsWith("Settings are OK"));

            // the CD drive: no cdrecord here, so its own "unable to determine"
            select(view, item(tree, media.getPath()).getData());
            assertTrue(controller.getSelectedDescriptor() instanceof CDROMDescriptor);
            ServerForConsole.press(view, "Detect Transport and SCSI device");
            assertTrue(dialogs.last(), dialogs.last().startsWith("Unable to determine device"));

            // An FTP device added through the editor dialog, tested, saved, used
            select(view, agent);
            // The host, port, user and password match the account that startFtpServer creates, so
            // the connection test in the dialog can succeed.
            FTPDeviceDescriptor added = FactoryFactory.getDescriptorFactory().getFTPDescriptor("127.0.0.1",
                    ftp.getServerControlPort(), "backup", "secret");
            added.setName("Test FTP");
            // The timer is started before the call, since it is what presses OK in the editor
            // dialog that editNewDescriptor opens. After OK the device is expected to be tested
            // and stored on the server.
            pressOkInDialogLater();
            controller.editNewDescriptor(added);
            assertTrue(dialogs.shown.toString(), dialogs.last().startsWith("Settings are OK"));
            assertTrue(serverAgent(fixture).getUserDeviceDescriptors().contains(added));
            assertEquals(added, controller.getSelectedDescriptor());
            assertNotNull(item(tree, "Test FTP"));
            // The server's agent picks up the new descriptor on its own. The test waits for the
            // log line that shows it was registered before asking the agent to use it.
            ServerForConsole.waitFor("the agent to take up the FTP device", new ServerForConsole.Condition() {
                public boolean holds() throws Exception {
                    return fixture.serverOutput().contains("Registered the server's descriptors [FTP device Test FTP");
                }
            });
            // The URI uses the FTP user and the fake server's actual control port.
            URI root = new URI("ftp://backup@127.0.0.1:" + ftp.getServerControlPort() + "/");
            fixture.locator().getRemoteAgent(agent).createDirectory(root);
            // The directory is created by the server's agent through the FTP device, and is then
            // looked up directly in the fake server's in-memory file system.
            assertTrue(ftp.getFileSystem().exists("/New Directory"));

            // A standard device no longer mounted: its mount point edited, reverted, saved
            Agent stored = serverAgent(fixture);
            // The mount point "old" under the disk directory is never created, so this device is
            // not mounted. It is added to the server's copy of the agent and saved through the
            // model, bypassing the view, so the view only shows it after Refresh Devices.
            StandardDeviceDescriptor data = new StandardDeviceDescriptor("Data disk", new File(disk, "old").getPath(),
                    InetAddress.getLocalHost());
            stored.addNewDescriptor(data);
            fixture.model().saveAgent(stored, false);
            ServerForConsole.press(view, "Refresh Devices");
            select(view, item(tree, "Data disk").getData());
            Text mountPoint = ServerForConsole.fieldAfter(view, "Mount point:");
            assertTrue(mountPoint.isEnabled());
            mountPoint.setText(disk.getPath());
            assertTrue(controller.isSelectedDescriptorModified());
            // resetEditing is expected to put the field back to the stored mount point and clear
            // the modified state.
            controller.resetEditing();
            assertFalse(controller.isSelectedDescriptorModified());
            assertEquals(new File(disk, "old").getPath(), mountPoint.getText());
            mountPoint.setText(disk.getPath());
            ServerForConsole.press(view, "Save device");
            // After Save device, both the server's descriptor and the field must hold the new
            // path.
            assertEquals(disk.getPath(), ((MountableDeviceDescriptor) descriptorNamed(serverAgent(fixture), "Data disk"))
                    .getMountPoint());
            assertEquals(disk.getPath(), mountPoint.getText());

            // The FTP device deleted
            select(view, item(tree, "Test FTP").getData());
            controller.deleteSelectedDevices();
            assertNull(descriptorNamed(serverAgent(fixture), "Test FTP"));
            ServerForConsole.press(view, "Refresh Devices");
            assertNull(item(tree, "Test FTP"));
        } finally {
            SWTDialogs.setInstance(null);
            if (shell != null) {
                shell.dispose();
            }
            fixture.close();
            ftp.stop();
            ProgramRun.delete(media);
            ProgramRun.delete(disk);
        }
    }

    /**
     * Selects the element the way the tree does, then pumps the display so the controller's
     * selection listeners run before the next assertion.
     */
    private static void select(DevicesView view, Object element) throws Exception {
        view.getSelectionProvider().setSelection(new StructuredSelection(element));
        ServerForConsole.pump(200);
    }

    /** The tree item, agent or descriptor, with that text, or null. */
    private static TreeItem item(Tree tree, String text) {
        // Only the children of each top-level item are searched, one level deep, and the first
        // child whose text matches is returned.
        TreeItem[] agents = tree.getItems();
        for (int index = 0; index < agents.length; index++) {
            TreeItem[] descriptors = agents[index].getItems();
            for (int at = 0; at < descriptors.length; at++) {
                if (text.equals(descriptors[at].getText())) {
                    return descriptors[at];
                }
            }
        }
        return null;
    }

    private static Agent serverAgent(ServerForConsole fixture) throws Exception {
        // The test relies on the model's first agent being the server's only agent.
        return fixture.model().getAgents().iterator().next();
    }

    private static DeviceDescriptor descriptorNamed(Agent agent, String name) {
        // Only user device descriptors are searched, and null is returned when no name matches.
        for (DeviceDescriptor descriptor : agent.getUserDeviceDescriptors()) {
            if (name.equals(descriptor.getName())) {
                return descriptor;
            }
        }
        return null;
    }

    /** Presses OK in the next dialog shell opened over the view, as the user does. */
    private static void pressOkInDialogLater() {
        final Display display = Display.getDefault();
        display.timerExec(300, new Runnable() {
            public void run() {
                Shell[] shells = display.getShells();
                for (int index = 0; index < shells.length; index++) {
                    // A shell with a parent is taken to be a dialog rather than a top-level
                    // window. OK is pressed in the first visible one found, and then polling
                    // stops.
                    if (shells[index].getParent() != null && shells[index].isVisible()
                            && ServerForConsole.find(shells[index], Button.class, "OK") != null) {
                        ServerForConsole.press(shells[index], "OK");
                        return;
                    }
                }
                // Until such a dialog appears, the check runs again every 300 ms on the UI thread.
                display.timerExec(300, this);
            }
        });
    }

    private static FakeFtpServer startFtpServer() {
        FakeFtpServer server = new FakeFtpServer() {
            {
                // Binding to the loopback address with a backlog of 50 keeps the FTP server off
                // other network interfaces.
                serverSocketFactory = new ServerSocketFactory() {
                    public ServerSocket createServerSocket(int port) throws java.io.IOException {
                        return new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
                    }
                };
            }
        };
        // Port 0 lets the system choose a free port. The tests read it back later through
        // getServerControlPort.
        server.setServerControlPort(0);
        server.addUserAccount(new UserAccount("backup", "secret", "/"));
        UnixFakeFileSystem files = new UnixFakeFileSystem();
        files.add(new DirectoryEntry("/"));
        server.setFileSystem(files);
        server.start();
        // The server starts on a background thread. Spinning here until it reports started ensures
        // the port is known and connections are accepted before the test continues.
        while (!server.isStarted()) {
            Thread.yield();
        }
        return server;
    }
}
