/*
 * Provides an action that runs the controller's test for the agent or descriptor being edited,
 * passing false where the descriptor test action passes true.
 */
package tcdc.da4.console.gui.components.devices.actions;

import tcdc.da4.console.gui.components.actions.AbstractAction;
import tcdc.da4.console.gui.components.devices.DevicesController;

public class TestAgentMountCommands extends AbstractAction {
    private DevicesController controller;

    public TestAgentMountCommands(DevicesController controller) {
        super("Test");
        this.setToolTipText("Test the mounting commands, to see if they work");
        this.controller = controller;
    }

    public void run() {
        controller.testAgentOrDescriptorBeingEdited(false);
    }
}
