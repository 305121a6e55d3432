package tcdc.da4.console.gui.dialogs;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Common definition for SWT dialogs.
 */
public class SWTDialogs implements ISWTDialogs {

	/**
	 * Shared instance; setInstance can put any ISWTDialogs in place, and getInstance builds the
	 * default only while none is set.
	 */
	private static ISWTDialogs instance;

	/**
	 * Private so that the default instance comes only from getInstance.
	 */
	private SWTDialogs() {
		super();
	}

    public static void setInstance(final ISWTDialogs newInstance) {
        instance = newInstance;
    }

	/**
	 * Singleton getter.
	 * @return ISWTDialogs
	 */
	public synchronized static ISWTDialogs getInstance() {
		// Synchronized lazy creation, so concurrent first calls still share one instance.
		if (instance == null) {
			instance = new SWTDialogs();
		}
		return instance;
	}

	/**
	 * Shows an information dialog with the custom buttons passed.
	 * @param title java.lang.String
	 * @param message java.lang.String
	 * @param buttonTexts String[]
	 * @param defaultButtonIndex int index of the default button (0..N)
	 */
	public int information(String title, String message, String[] buttonTexts, int defaultButtonIndex) {
		return showDialog(title, message, buttonTexts, defaultButtonIndex, MessageDialog.INFORMATION);
	}
	/**
	 * Shows a question dialog with the custom buttons passed.
	 * @param title java.lang.String
	 * @param message java.lang.String
	 * @param buttonTexts String[]
	 * @param defaultButtonIndex int index of the default button (0..N)
	 */
	public int question(String title, String message, String[] buttonTexts, int defaultButtonIndex) {
		return showDialog(title, message, buttonTexts, defaultButtonIndex, MessageDialog.QUESTION);
	}

	/**
	 * Internal method for displaying a dialog.<br>
	 * @return int index of the pressed button
	 * @param title java.lang.String
	 * @param message java.lang.String
	 * @param buttonTexts String[]
	 * @param defaultButtonIndex int index of the default button (0..N)
	 * @param dialogType int one of the types available (see SWT MessageDialog)
	 */
	private int showDialog(String title, String message, String[] buttonTexts, int defaultButtonIndex, int dialogType) {

		// No parent shell and no custom image; MessageDialog picks the icon from dialogType, and
		// open returns the index of the pressed button in buttonTexts.
		MessageDialog d = new MessageDialog(
				/* parent shell */
				null,
				/*dialog title*/
				title,
				/* icon or null*/
				null,
				/* message */
				message,
				/* dialog type */
				dialogType,
				/* button texts */
				buttonTexts,
				/*default button index*/
				defaultButtonIndex);

		return d.open();

	}

	public int showError(String title, String shortMessage, Throwable e) {
		// The details area gets one child status per exception in the cause chain.
		return ErrorDialog.openError(getShell(), title, shortMessage, getStatusForException(e));
	}

	/**
	 * Only shortMessage and the custom buttons are shown here; the throwable itself is not
	 * displayed.
	 */
	public int showError(final String title, final String shortMessage, final Throwable e, final String[] buttons, final int defaultButtonIndex) {
		MessageDialog d = new MessageDialog(
				/* parent shell */
				null,
				/*dialog title*/
				title,
				/* icon or null*/
				null,
				/* message */
				shortMessage,
				/* dialog type */
				MessageDialog.ERROR,
				/* button texts */
				buttons,
				/*default button index*/
				defaultButtonIndex);

		return d.open();
	}

	/**
	 * Show an error dialog with a detail message.
	 * @param title java.lang.String
	 * @param shortMessage java.lang.String
	 * @param detailMessage java.lang.String
	 */
	public int showError(String title, String shortMessage, String detailMessage) {
		// A single status with no exception, so the details show detailMessage alone.
		return ErrorDialog.openError(getShell(), title, shortMessage, new Status(
				IStatus.ERROR,
				/* ID */
				"1",
				/* ERROR_XYZ */
				0,
				/* message */
				detailMessage,
				/* no exception obviously */
				null));
	}

	/**
	 * Builds a status for the exception chain.<br>
	 * @return org.eclipse.core.runtime.IStatus
	 * @param exception java.lang.Throwable
	 */
	private IStatus getStatusForException(Throwable exception) {

		// Substitutes text for a null message so the top-level status always has one.
		String message = exception.getMessage() != null ? exception.getMessage() : "(No message available!)";

		return new MultiStatus(
				"Plasticine",
				1234,
				getChidlrenFor(exception),
				message,
				exception);
	}

	/**
	 * Collects a status for every exception in the chain.<br>
	 * @return org.eclipse.core.runtime.IStatus[]
	 * @param exception java.lang.Throwable
	 */
	private IStatus[] getChidlrenFor(Throwable exception) {
		IStatus status;
		List statuses = new ArrayList();

		/* loop */
		Throwable e1 = exception;
		// Starts at the exception itself, not its cause, so a chain of three exceptions gives
		// three children, the first repeating the top level.
		while (e1 != null) {
			status = new Status(IStatus.ERROR, "Plasticine", 0, e1.getMessage() != null ? e1.getMessage() : "<no message>", e1);
			statuses.add(status);
			e1 = e1.getCause();
		}

		return (IStatus[]) statuses.toArray(new IStatus[] {});
	}

	private Shell getShell() {
		// Null when not called on a UI thread; a new top-level shell is used then, and also when
		// no shell is active.
		Display current = Display.getCurrent();
		if (current == null) {
		    return new Shell();
		}
        return current.getActiveShell() == null ? new Shell() : current.getActiveShell();
	}

	public InputDialog constructInputDialog(final String title, final String message, final String initialValue, final IInputValidator inputValidator) {
		// No fallback here, so this must run on the UI thread while some shell is active.
		return new InputDialog(Display.getCurrent().getActiveShell(),title,message,initialValue,inputValidator);
	}
}
