/*
 * Provides a toolbar action that, when run, asks the devices controller to discover the commands
 * for the agent currently selected there. It keeps no state besides the controller passed in and
 * adds no enabling rule of its own.
 */
package tcdc.da4.console.gui.components.devices.actions;

import tcdc.da4.console.gui.components.actions.AbstractAction;
import tcdc.da4.console.gui.components.devices.DevicesController;

/**
 * This action discovers the commands for the selected agent.
 */
public class DiscoverCommandsAction extends AbstractAction {
    private DevicesController controller;

    public DiscoverCommandsAction(DevicesController controller) {
        super("Discover Commands");
        this.controller = controller;
        this.setToolTipText("Attempt to discover the commands for the system automatically");
    }

    /**
     * Perform the discovery action
     */
    public void run() {
        controller.discoverCommandsForSelectedAgent();
    }
}
