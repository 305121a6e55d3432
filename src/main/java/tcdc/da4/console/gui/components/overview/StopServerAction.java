/*
 * Asks for confirmation, then shuts down the backup server and reports any failure in an error
 * dialog.
 */
package tcdc.da4.console.gui.components.overview;

import tcdc.da4.console.gui.components.actions.AbstractAction;
import tcdc.da4.console.gui.dialogs.SWTDialogs;
import tcdc.da4.console.model.server.BackupSystem;

public class StopServerAction extends AbstractAction {
    private BackupSystem system;

    public StopServerAction(BackupSystem system) {
        super("Sto&p the Server");
        this.system = system;
        setToolTipText("Terminates the backup server (this client will disconnect)");
    }

    public void run() {
        // Only answer index 0 proceeds; any other result returns without contacting the server.
        if (SWTDialogs.getInstance().question("Please confirm the action", "This action will stop the backup server. Are you sure you want to proceed? No backups will run if you do this!", SWTDialogs.YES_NO, 1) != 0) {
            return;
        }
        try {
            // Every exception from the shutdown is caught and shown to the user, so none
            // propagates out of run.
            system.shutdownServer();
        } catch (Exception e) {
            SWTDialogs.getInstance().showError("Error stopping server", "The server could not be stopped", e);
        }
    }
}
