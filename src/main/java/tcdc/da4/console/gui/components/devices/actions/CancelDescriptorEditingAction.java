package tcdc.da4.console.gui.components.devices.actions;

import tcdc.da4.console.gui.components.devices.IDevicesView;
import tcdc.da4.console.gui.dialogs.ISWTDialogs;
import tcdc.da4.console.gui.dialogs.SWTDialogs;

/**
 * This action cancels the current editing of a descriptor, after the user
 * has confirmed that the changes will be lost.
 */
public class CancelDescriptorEditingAction extends SaveDescriptorAction {

    /**
     * Constructor
     */
    public CancelDescriptorEditingAction(IDevicesView view) {
        // Inherits the save action's enablement, so cancel is offered only while the selected
        // descriptor is modified.
        super(view);
        this.setText("&Undo changes");
        this.setToolTipText("Cancel the current editing");
    }

    /**
     * We perform this action, after user confirms with a dialog.
     */
    @Override
    public void run() {
        // Only answer 0 resets the editing. Any other answer keeps the changes.
        int answer = SWTDialogs.getInstance().question(
                "Please confirm",
                "Are you sure you want to cancel editing, and loose these changes?",
                ISWTDialogs.YES_NO, 1);

        // 0 is the "yes" answer
        if (answer == 0) {
            controller.resetEditing();
        }
    }
}
