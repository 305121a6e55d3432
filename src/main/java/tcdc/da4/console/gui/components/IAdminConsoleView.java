package tcdc.da4.console.gui.components;

import tcdc.da4.console.gui.start.ProgressListener;
import tcdc.da4.util.Observer;
import tcdc.da4.util.Subject;

/**
 * This interface provides definition of the main console GUI element which
 * the end-user of the system will see. It provides basic subject notifications
 * as well as control of the shell forming the GUI element itself.
 */
public interface IAdminConsoleView extends Observer {

	/**
	 * This denotes that the main window is 'open' and has not been
	 * closed yet. The value of this flag is 0 (zero).
	 */
	public static final int WINDOW_NOT_CLOSED = 0;

	/**
	 * This denotes that the main window has been closed by the user, followed
	 * by the system exiting.
	 */
	public static final int WINDOW_USER_EXIT = 1;

	/**
	 * This denotes that the main window has been closed by the user, by pressing
	 * the disconnect button.
	 */
	public static final int WINDOW_USER_DISCONNECT = 2;

	/**
	 * This denotes that the main window has been closed by the system in response
	 * to an error.
	 */
	public static final int WINDOW_CLOSED_DUE_TO_ERROR = 3;

	/**
	 * This denotes that the main window has been closed by the user, followed by a disconnect
	 * and a restart.
	 */
	public static final int USER_DISCONNECT_AND_RESTART = 4;

	/**
	 * Method to set the controller for this view
	 *
	 * @param controller The controller to be used by this view
	 */
	public void setController(IAdminConsoleController controller);

	/**
	 * Closes this window
	 *
	 * @return True if the shell closed correctly
	 */
	public boolean close();

	/**
	 * Method to handle notifications from the model, such as item selection changes
	 *
	 * @param subject The model which has caused the notification
	 * @param data Details of the model's change
	 */
	public void subjectNotification(Subject subject, Object data);

	/**
	 * Method to setup and open the main window, it will block until the user has closed the window
	 *
	 * @param listener The splash progress listener
	 * @return An integer detailing the reason for the exit, will return 0 if the window has not been closed
	 */
	int openAndBlock(ProgressListener listener);

	/**
	 * This method should be called when the window should close, by either a controller or a general user.
	 *
	 * @param reason The integer flag representing the reason the window was closed
	 */
	void closeWindow(int reason);

}
