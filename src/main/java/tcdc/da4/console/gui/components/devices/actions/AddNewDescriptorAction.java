/*
 * Offers a toolbar action that lets the user pick a new device type, FTP or Windows network share,
 * builds a default descriptor of that type and hands it to the devices controller for editing. The
 * action listens to the controller and keeps an agentIsSelected flag up to date from its
 * notifications. That flag is combined with the base selection check to decide whether the action
 * may run. The dialog's label strings double as the type keys when the choice is read back.
 */
package tcdc.da4.console.gui.components.devices.actions;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.ui.dialogs.ListDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;

import tcdc.common.beans.descriptor.CIFSDescriptor;
import tcdc.common.beans.descriptor.DeviceDescriptor;
import tcdc.common.beans.descriptor.FTPDeviceDescriptor;
import tcdc.common.factory.FactoryFactory;
import tcdc.da4.console.gui.IconConstants;
import tcdc.da4.console.gui.components.actions.AbstractAction;
import tcdc.da4.console.gui.components.devices.DevicesController;
import tcdc.da4.console.gui.components.devices.IDevicesView;
import tcdc.da4.console.gui.dialogs.SWTDialogs;
import tcdc.da4.console.model.server.BackupSystem;
import tcdc.da4.event.ModelEvent;
import tcdc.da4.server.ejb.agent.Agent;
import tcdc.da4.util.Observer;
import tcdc.da4.util.Subject;
import tcdc.da4.util.SubjectException;

public class AddNewDescriptorAction extends AbstractAction implements Observer {
    private IDevicesView view;
    private static final Logger log = Logger.getLogger(AddNewDescriptorAction.class);

    /**
     * Stays false until a notification from the controller sets it, so if registering as an
     * observer fails the action is never allowed to run.
     */
    private boolean agentIsSelected = false;

    private final BackupSystem system;

    /**
     * Create the add new descriptor action
     */
    public AddNewDescriptorAction(IDevicesView deviceView, BackupSystem system) {
        super("Add new device", IconConstants.getIcon(IconConstants.ADD_DEVICE),
                deviceView.getWidget(), deviceView.getSelectionProvider()
        );

        this.system = system;

        try {
            // A registration failure is only logged; construction still completes, but this action
            // then receives no notifications.
            deviceView.getController().addObserver(this);
        } catch (SubjectException e) {
            log.error("Unable to attach as an observer", e);
        }

        this.setToolTipText("Add a new descriptor to the server");
        this.view = deviceView;
    }

    /**
     * Handle notifications of events in the associated model
     */
    public void subjectNotification(Subject subject, Object data) {
        if (subject instanceof DevicesController) {
            if (data instanceof ModelEvent) {
                DevicesController controller = (DevicesController) subject;
                Agent selectedAgent = controller.getSelectedAgent();
                boolean haveAgent = selectedAgent != null;
                // With a ModelEvent, the flag is true only when an agent is selected and the
                // backup system holds no descriptor for it yet; with no agent selected it is
                // false.
                this.agentIsSelected = haveAgent && !system.isDescriptorForAgent(selectedAgent);
            } else if (data instanceof Agent) {
                // An Agent as the payload sets the flag straight away, without the
                // existing-descriptor check that model events get.
                this.agentIsSelected = true;
            }
        }
    }

    /**
     * This action is enabled if we have a selected agent,
     * and no existing descriptor up in the tree.
     */
    @Override
    protected boolean calculateSelectionState() {
        return super.calculateSelectionState() && this.agentIsSelected;
    }

    /**
     * Run the action
     */
    public void run() {
        // we want to pop up a list dialog
        ListDialog dialog = new ListDialog(null);
        dialog.setBlockOnOpen(true);
        // labels
        String ftpDev = "FTP Device";
        String cifsDev = "Windows Network Share (Samba/CIFS)";
        dialog.setAddCancelButton(true);
        dialog.setMessage("Choose the type of device to create");
        dialog.setTitle("New device");

        // put the list in the dialog
        List<String> list = new ArrayList<>();
        // CIFS is listed first, but the order only affects display, since the choice is matched by
        // its text below.
        list.add(cifsDev);

        list.add(ftpDev);
        dialog.setContentProvider(new ArrayContentProvider());

        dialog.setLabelProvider(new LabelProvider());

        dialog.setInput(list);

        // open the dialog
        if (dialog.open() == IDialogConstants.CANCEL_ID) {
            return; // operation was canceled
        }
        // else the dialog returned something, what?
        Object result[] = dialog.getResult();

        // An empty result or more than one choice shows a notice and creates nothing.
        if (result == null || result.length != 1) {
            // I only know what to do with one device
            SWTDialogs.getInstance().information("Select one only",
                    "You cannot create many devices at once!",
                    new String[]{"OK"}, 0);
        } else {
            DeviceDescriptor descriptor = null;
            Object selectedType = result[0];
            // Matching uses the same label string that was put in the list, so any selection other
            // than the FTP label falls to the CIFS branch.
            if (selectedType.equals(ftpDev)) {
                descriptor = generateDefaultFTPDevice();
            } else { // must be cifs
                descriptor = generateDefaultCIFSDevice();
            }
            // ok, got a descriptor, now what?
            view.getController().editNewDescriptor(descriptor);
        }


    }

    /**
     * Create a default CIFS device
     */
    private DeviceDescriptor generateDefaultCIFSDevice() {
        CIFSDescriptor desc = new CIFSDescriptor();
        return desc;
    }

    /**
     * Generate a default FTP device
     */
    private FTPDeviceDescriptor generateDefaultFTPDevice() {
        // Built by the descriptor factory from fixed start values, then given a placeholder name,
        // active (non-passive) mode, no explicit link parsing and a timeout of 30, all for the
        // user to change in the editor.
        FTPDeviceDescriptor descriptor = FactoryFactory.getDescriptorFactory()
                .getFTPDescriptor("localhost", 21, "", "");
        descriptor.setName("New FTP server");
        descriptor.setPassive(false);
        descriptor.setPerformExplicitLinkParsing(false);
        descriptor.setTimeout(30);
        return descriptor;
    }

}
