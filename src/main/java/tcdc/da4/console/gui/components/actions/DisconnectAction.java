/*
 * Disconnects the console from its server when run, first letting the user cancel if a job being
 * edited has unsaved changes, and chooses at construction between a plain disconnect and a
 * disconnect followed by a restart through the controller.
 */
package tcdc.da4.console.gui.components.actions;

import org.eclipse.jface.resource.ImageDescriptor;

import tcdc.da4.console.gui.IconConstants;
import tcdc.da4.console.gui.components.IAdminConsoleController;
import tcdc.da4.console.model.server.BackupSystem;

/**
 * Action connected to the "disconnect" button that disconnects from the
 * server and, optionally, restarts the console application
 */
public class DisconnectAction extends EditingAwareAction {

	private IAdminConsoleController controller;
	private final boolean andRestart;

	public DisconnectAction(IAdminConsoleController controller, BackupSystem system, boolean andRestart) {
		super("&Disconnect from server ...", system);

		this.andRestart = andRestart;
		setToolTipText("Disconnect from the server, and attach to another one ...");

		this.controller = controller;
	}

	public void run() {
		if (!canClose()) {
			return;
		}

		// andRestart is final, so each instance always makes the same one of the two controller
		// calls.
		if (andRestart) {
			controller.disconnectAndRestart();
		} else {
			controller.disconnect();
		}
		
	}

	public ImageDescriptor getImageDescriptor() {
		return IconConstants.getIcon(IconConstants.APP_DISCONNECT_ICON);
	}
}
