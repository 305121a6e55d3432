/*
 * Provides an action that asks the devices controller to test the agent or descriptor being
 * edited, passing true. It counts as selectable only while the controller has a selected
 * descriptor. Every observer notification, whatever its subject or data, just recomputes the
 * enabled state.
 */
package tcdc.da4.console.gui.components.devices.actions;

import tcdc.common.beans.descriptor.DeviceDescriptor;
import tcdc.da4.console.gui.components.actions.AbstractAction;
import tcdc.da4.console.gui.components.devices.DevicesController;
import tcdc.da4.console.gui.components.devices.IDevicesView;
import tcdc.da4.util.Observer;
import tcdc.da4.util.Subject;

public class TestDescriptorAction extends AbstractAction implements Observer {
    private IDevicesView view;

    /**
     * Constructor
     */
    public TestDescriptorAction(IDevicesView view) {
        super("&Test", null, view.getWidget(), view.getSelectionProvider());
        this.view = view;
        this.setToolTipText("Test the descriptor on the Agent, to see if it is OK");
        this.setEnabledFromState();
    }

    /**
     * This action is enabled if we have something selected in the
     * device view, to send to the test.
     */
    @Override
    protected boolean calculateSelectionState() {
        boolean flag = super.calculateSelectionState();
        // The view field is null until the constructor assigns it, so a check made before then
        // returns the base result alone.
        if (view != null) {
            DevicesController controller = view.getController();
            DeviceDescriptor selectedDescriptor = controller.getSelectedDescriptor();
            // The &= keeps a false base result false, so a selected descriptor can only narrow the
            // result and never widen it.
            flag &= selectedDescriptor != null;
        }
        return flag;
    }

    /**
     * Perform the test action on the remote server
     */
    public void run() {
        DevicesController controller = view.getController();
        controller.testAgentOrDescriptorBeingEdited(true);
    }

    /**
     * @see tcdc.da4.util.Observer#subjectNotification(tcdc.da4.util.Subject, java.lang.Object)
     */
    public void subjectNotification(Subject subject, Object data) {
        this.setEnabledFromState();
    }
}
