package tcdc.da4.console.gui.dialogs;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;

/**
 * Common definition for SWT dialogs.
 */
public interface ISWTDialogs {

	/**
	 * Button label sets; the int returned by information, question and showError is the position
	 * of the pressed label, so with YES_NO, Yes is 0 and No is 1.
	 */
	public static final String[] YES_NO = { "Yes", "No" };

	/**
	 * Single button, so the only button index is 0.
	 */
	public static final String[] OK = { "OK" };
	public static final String PLEASE_CONFIRM_THE_ACTION = "Please confirm the action";

	/**
	 * Shows an information dialog with the custom buttons passed.
	 * @param title java.lang.String
	 * @param message java.lang.String
	 * @param buttons String[]
	 * @param defaultButtonIndex int index of the default button (0..N)
	 */
	public int information(String title, String message, String[] buttons, int defaultButtonIndex);
	/**
	 * Shows a question dialog with the custom buttons passed.
	 * @param title java.lang.String
	 * @param message java.lang.String
	 * @param buttons String[]
	 * @param defaultButtonIndex int index of the default button (0..N)
	 */
	public int question(String title, String message, String[] buttons, int defaultButtonIndex);

	/**
	 * Show an error dialog with details on the exception.
	 * @param title java.lang.String
	 * @param shortMessage java.lang.String
	 * @param e java.lang.Throwable
	 */
	public int showError(String title, String shortMessage, Throwable e);
	/**
	 * Show an error dialog with details on the exception.
	 * @param title java.lang.String
	 * @param shortMessage java.lang.String
	 * @param e java.lang.Throwable
	 * @param buttons String[] to show on the error dialog
	 * @param defaultButtonIndex int index of the default button (0..N)
	 */
	public int showError(String title, String shortMessage, Throwable e, String[] buttons, int defaultButtonIndex);
	/**
	 * Show an error dialog with details on the exception.
	 * @param title java.lang.String
	 * @param shortMessage java.lang.String
	 * @param detailMessage java.lang.String
	 */
	public int showError(String title, String shortMessage, String detailMessage);

	/**
	 * Constructs an input dialog with default behavior.<br>
	 * @return org.eclipse.jface.dialogs.InputDialog
	 * @param title java.lang.String
	 * @param message java.lang.String
	 * @param initialValue java.lang.String initial value
	 * @param inputValidator org.eclipse.jface.dialogs.IInputValidator
	 */
	public InputDialog constructInputDialog(String title, String message, String initialValue, IInputValidator inputValidator);
}
