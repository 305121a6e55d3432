package tcdc.da4.console.gui.components;

import common.presentation.PresentationFactory;

import org.apache.log4j.Logger;

import tcdc.common.factory.NativeLibraryFactory;
import tcdc.da4.console.actions.ActionPath;
import tcdc.da4.console.actions.MenuPath;
import tcdc.da4.console.actions.SimpleActionProvider;
import tcdc.da4.console.gui.components.actions.DisconnectAction;
import tcdc.da4.console.gui.components.actions.QuitAction;
import tcdc.da4.console.model.server.BackupSystem;

/**
 * The basic controller class for the backup system console.
 * This implements the ActionProvider interface so that menus can be constructed
 * to expose actions defined within this class
 */
public class AdminConsoleController extends SimpleActionProvider implements IAdminConsoleController {

	/** The logging channel to deliver errors to */
	private static final Logger log = Logger.getLogger(AdminConsoleController.class);

	/** The quit action definition */
	private QuitAction quitAction;

	/** The disconnect action definition */
	private DisconnectAction disconnectAction;

	/** The view implementation bound to this controller */
	IAdminConsoleView view;

	/** The model implementation this controller is bound to */
	private BackupSystem backupSystem;

	/**
	 * Class constructor
	 *
	 * @param view The view implementation bound to this controller
	 * @param backupSystem The model implementation this controller is bound to
	 */
	public AdminConsoleController(IAdminConsoleView view, BackupSystem backupSystem) {
		super("Main", 10);

		this.view = view;
		this.backupSystem = backupSystem;

		//file menu
		addActionToMenu(new MenuPath("&File", 10).action(disconnectAction = new DisconnectAction(this, backupSystem, false)));
		// The quit and disconnect actions are stored in fields as they are added to the menu, so
		// the toolbar below reuses the same instances; these lines must stay before the toolbar
		// setup or the fields are still null there.
		addActionToMenu(new MenuPath("&File", 10).action(quitAction = new QuitAction(this, backupSystem)));

		// Add the mac specific item menu adjustments
		if (NativeLibraryFactory.isMac()) {
			// Each style item gets its own DisconnectAction, built with true rather than the false
			// used for the File menu. ChangeMacViewTo runs it after reloading the presentation.
			addActionToMenu(new MenuPath("&View", 40).action(new ChangeMacViewTo(PresentationFactory.MacType.Grey, new DisconnectAction(this, backupSystem, true))));
			addActionToMenu(new MenuPath("&View", 40).action(new ChangeMacViewTo(PresentationFactory.MacType.White, new DisconnectAction(this, backupSystem, true))));
			addActionToMenu(new MenuPath("&View", 40).action(new ChangeMacViewTo(PresentationFactory.MacType.Original, new DisconnectAction(this, backupSystem, true))));
		}

		//build the toolbar
		addActionToToolbar(new ActionPath(quitAction));
		addActionToToolbar(new ActionPath(disconnectAction));
	}

	/**
	 * Quit the application.
	 * Also call the detach model method in order to free up the resources
	 * held by the model
	 */
	public void close() {
		// The close reason is recorded on the view before the model is closed. disconnect and
		// disconnectAndRestart repeat these two steps with a different reason code.
		view.closeWindow(IAdminConsoleView.WINDOW_USER_EXIT);
		detachModel();
	}

	/**
	 * Detach the model implementation from this controller, thus freeing
	 * allocated resources
	 */
	private void detachModel() {
		// A failure closing the model is only logged at warn level, so close, disconnect and
		// restart still finish when the backup system cannot shut down cleanly.
		try {
			backupSystem.close();
		} catch (Exception e) {
			log.warn("Error closing the backup system model", e);
		}
	}

	/**
	 * Disconnect from the server and close the view.
	 * Also call the detach model method in order to free up the resources
	 * held by the model
	 */
	public void disconnect() {
		view.closeWindow(IAdminConsoleView.WINDOW_USER_DISCONNECT);
		detachModel();
	}

	/**
	 * Disconnect from the server and close the view so that the
	 * application can restart.
	 * Also call the detach model method in order to free up the resources
	 * held by the model
	 */
	public void disconnectAndRestart() {
		// Reason 4 is what openAndBlock returns, which lets its caller tell a restart from a plain
		// disconnect (2) or an exit (1).
		view.closeWindow(IAdminConsoleView.USER_DISCONNECT_AND_RESTART);
		detachModel();
	}

}
