package tcdc.da4.console.gui.dialogs;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Plays with the SWT dialogs...
 */
public class SWTDialogsSandbox {

	public SWTDialogsSandbox() {
		super();
	}

	/**
	 * Standalone entry that shows an ErrorDialog for a four-level exception chain.
	 */
	public static void main(String[] args) {
		
		go2();
		go();
	}
	private static void go2() {
	}
	

	private static void go() {
		Shell shell = new Shell();
		
		// Builds the chain fourth -> third -> second -> first.
		Exception first = new Exception("Unable to contact foo");
		Exception second = new Exception("So cannot talk about bar",first);
		Exception third = new Exception("So you cannot open the door", second);
		Exception fourth = new Exception("Cannot click button", third);
		IStatus status = getStatusForException(fourth);
		
		// The \r splits the short message into two lines.
		ErrorDialog.openError(shell, "Problem encountered", "Unable to get the folder list for <foo>.\rClick the details button for further possible reasons." , status);

	}
	/**
	 * Builds a status for the exception chain.<br>
	 * @return org.eclipse.core.runtime.IStatus
	 * @param exception java.lang.Exception
	 */
	private static IStatus getStatusForException(Exception exception) {

		// The top level carries fourth's own message; the children start at its cause.
		return new MultiStatus(
				"Plasticine",
				/* Top level status error code */
				1234,
				/* Put all nested exceptions in children */
				getChidlrenFor(exception),
				/* Top level message */
				exception.getMessage(),
				/* Nested exception */
				exception);
	}

	/**
	 * Collects a status for every cause in the exception chain.<br>
	 * @return org.eclipse.core.runtime.IStatus[]
	 * @param e java.lang.Exception
	 */
	private static IStatus[] getChidlrenFor(Exception e) {
		IStatus status;
		List statuses = new ArrayList();
		// Starts at the cause, so the example gives three children: third, second, first.
		Throwable t = e.getCause();
		while (t != null) {
			status = new Status(IStatus.ERROR, "Plasticine", 0, t.getMessage(), t);
			statuses.add(status);
			t = t.getCause();
		}
		return (IStatus[]) statuses.toArray(new IStatus[] {});
	}
}
