package tcdc.da4.console.gui.components;

import tcdc.da4.console.actions.ActionProvider;

/**
 * The basic controller interface for the backup system console
 * The implementation will provide methods for actions bound to menu
 * and button actions. This interface is bound to the interface for the
 * viewer (@see tcdc.da4.console.gui.components.IAdminConsoleView)
 * This also extends the ActionProvider interface so that menus can be
 * constructed to expose the actions defined in this interface
 */
public interface IAdminConsoleController extends ActionProvider {

	/**
	 * Quit the application and detach the model.
	 */
	public void close();

	/**
	 * Disconnect from the server, close the view and detach the model.
	 */
	public void disconnect();

	/**
	 * Disconnect from the server, close the view so that the application
	 * can restart, and detach the model.
	 */
	public void disconnectAndRestart();

}
