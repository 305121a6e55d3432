package tcdc.da4.console.gui.components.devices.actions;

import org.apache.log4j.Logger;

import tcdc.da4.console.gui.IconConstants;
import tcdc.da4.console.gui.components.actions.AbstractAction;
import tcdc.da4.console.gui.components.devices.DevicesController;
import tcdc.da4.console.gui.components.devices.IDevicesView;
import tcdc.da4.util.Observer;
import tcdc.da4.util.Subject;
import tcdc.da4.util.SubjectException;

/**
 * CancelDescriptorEditingAction extends this class and inherits its isModified enablement while
 * replacing run.
 */
public class SaveDescriptorAction extends AbstractAction implements Observer {
    private static final Logger log = Logger.getLogger(SaveDescriptorAction.class);
    private boolean isModified = false;

    /**
     * Protected so that CancelDescriptorEditingAction can call resetEditing on the same
     * controller.
     */
    protected DevicesController controller;
    private IDevicesView view;

    public SaveDescriptorAction(IDevicesView view) {
        super("&Save device", IconConstants.getIcon(IconConstants.SAVE_DEVICE), view.getWidget(), view.getSelectionProvider());
        this.setToolTipText("Save the modified device information");
        controller = view.getController();
        this.view = view;
        try {
            controller.addObserver(this);
        } catch (SubjectException e) {
            log.error("Error attaching to observer", e);
        }
        this.setEnabledFromState();
    }

    /**
     * The controller for the data updated
     */
    public void subjectNotification(Subject subject, Object data) {
        if (subject instanceof DevicesController) {
            DevicesController controller = (DevicesController) subject;
            // Any notification from the controller, whatever its data, re-reads the modified flag.
            isModified = controller.isSelectedDescriptorModified();
            this.setEnabledFromState();
        }

    }

    /**
     * Additional check keeps us in synch with our state
     */
    @Override
    protected boolean calculateSelectionState() {
        return super.calculateSelectionState() && isModified;
    }

    /**
     * Run the action.  Check to see if its OK to save the descriptor,
     * if for some reason it's not OK, confirm with the user before
     * saving it.
     */
    public void run() {
        // Does nothing unless the last notification reported a modification.
        if (isModified) {
            // A descriptor that fails the controller's check is still saved if the user confirms.
            if (!controller.isDescriptorBeingEditedOK() && !view.confirmWithUser("Descriptor appears bad", "Are you sure you wish to save the descriptor?")) {
                return; // abort the operation
            }
            controller.saveDescriptorBeingEdited();
        }
    }
}
