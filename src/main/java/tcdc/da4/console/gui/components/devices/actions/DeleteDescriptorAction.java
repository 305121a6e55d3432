package tcdc.da4.console.gui.components.devices.actions;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.IAction;

import tcdc.da4.console.gui.IconConstants;
import tcdc.da4.console.gui.components.actions.AbstractAction;
import tcdc.da4.console.gui.components.devices.DevicesController;
import tcdc.da4.console.gui.components.devices.IDevicesView;
import tcdc.da4.console.gui.dialogs.ISWTDialogs;
import tcdc.da4.console.gui.dialogs.SWTDialogs;
import tcdc.da4.event.ModelEvent;
import tcdc.da4.util.Observer;
import tcdc.da4.util.Subject;
import tcdc.da4.util.SubjectException;

/**
 * Deletes after the user confirms. It is enabled only when the selected descriptor exists and is
 * user-created.
 */
public class DeleteDescriptorAction extends AbstractAction implements IAction, Observer {
    private IDevicesView view;
    boolean descriptorIsSelected = false;
    private static final Logger log = Logger.getLogger(DeleteDescriptorAction.class);

    public DeleteDescriptorAction(IDevicesView view) {
        super("&Delete device", IconConstants.getIcon(IconConstants.DELETE_DEVICE), view.getWidget(), view.getSelectionProvider());
        // Starts disabled until a selection event says otherwise.
        this.setEnabled(false);
        this.view = view;
        try {
            this.view.getController().addObserver(this);
        } catch (SubjectException e) {
            log.error("Unable to attach as an observer", e);
        }
        this.setToolTipText("Delete the selected descriptor");
        this.setEnabledFromState();
    }

    /**
     * In response to the event from the subject which I am observing
     */
    public void subjectNotification(Subject subject, Object data) {
        if (subject instanceof DevicesController) {
            if (data instanceof ModelEvent) {
                ModelEvent event = (ModelEvent) data;
                switch (event.getContext()) {
                    // Only context 3 events change the state. All other contexts leave
                    // descriptorIsSelected as it was.
                    case 3:
                        DevicesController controller = (DevicesController) subject;

                        // if the descriptor is a user create descriptor, it can be deleted, otherwise not
                        descriptorIsSelected = controller.getSelectedDescriptor() != null && controller.isSelectedDescriptorAUserDescriptor();
                        this.setEnabledFromState();
                        break;
                }
            }
        }
    }

    /**
     * Additional logic to help work out if we're enabled or not
     */
    @Override
    protected boolean calculateSelectionState() {
        return super.calculateSelectionState() && descriptorIsSelected;
    }

    /**
     * Run the action, assume that someone else has checked out that this
     * is a valid possible selection.
     */
    public void run() {
        // Only answer 0 deletes. No selection check is made here, so enablement is the only gate.
        if (SWTDialogs.getInstance().question("Confirm deletion", "Are you sure you want to delete changes you have made to this descriptor?", ISWTDialogs.YES_NO, 1) == 0)
            view.getController().deleteSelectedDevices();
    }

}
