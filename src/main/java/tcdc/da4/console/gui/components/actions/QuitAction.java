/*
 * Closes the console through the controller when run, unless a job being edited has unsaved
 * changes and the user answers No to the confirmation that canClose asks.
 */
package tcdc.da4.console.gui.components.actions;

import org.eclipse.jface.resource.ImageDescriptor;

import tcdc.da4.console.gui.IconConstants;
import tcdc.da4.console.gui.components.IAdminConsoleController;
import tcdc.da4.console.model.server.BackupSystem;

/**
 * Action connected to the "quit" button
 */
public class QuitAction extends EditingAwareAction {

	private IAdminConsoleController controller;

	public QuitAction(IAdminConsoleController controller, BackupSystem system) {
		super("&Exit the console", system);

		setToolTipText("Quit the management console");
		this.controller = controller;
	}

	public ImageDescriptor getImageDescriptor() {
		return IconConstants.getIcon(IconConstants.APP_CLOSE_ICON);
	}

	public void run() {
		// On No, run returns and the controller is not called.
		if (!canClose()) {
			return;
		}
		controller.close();
	}

}
