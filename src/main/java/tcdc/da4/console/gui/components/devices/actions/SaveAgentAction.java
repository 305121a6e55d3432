package tcdc.da4.console.gui.components.devices.actions;

import tcdc.da4.console.gui.components.actions.AbstractAction;
import tcdc.da4.console.gui.components.devices.DevicesController;

/**
 * This action is used to create a save command on the right-hand
 * panel.
 */
public class SaveAgentAction extends AbstractAction {
    private DevicesController controller;

    public SaveAgentAction(DevicesController controller) {
        super("Save Commands");
        this.controller = controller;
        this.setToolTipText("Save changes that you have made to the Agent");
    }

    /**
     * Perform the save action
     */
    public void run() {
        // Saves the controller's current agent with no confirmation and no modified check.
        controller.saveCurrentAgent();
    }
}
