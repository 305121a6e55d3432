package tcdc.da4.console.gui;

import tcdc.da4.console.gui.components.IAdminConsoleView;
import tcdc.da4.console.gui.components.connection.ConnectionDialog;
import tcdc.da4.console.gui.components.connection.ServerConnectionException;

/**
 * The steps Main uses to start the console: build the main view, get the server address from the
 * user, and check that the server answers.
 */
public interface ViewContainer
{
	/**
	 * Gets the main view window
	 *
	 * @return View The view
	 */
	public IAdminConsoleView getConsoleView();

	/**
	 * Gets the connection dialog
	 *
	 * @param server The server address
	 */
	public ConnectionDialog getConnectionDialog(String server) throws CloseApplicationException;

	/**
	 * Verifies tha we can talk to the server
	 *
	 * @param server
	 * @throws tcdc.da4.console.gui.components.connection.ServerConnectionException
	 */
	public void verifyConnection(String server) throws ServerConnectionException;
}
