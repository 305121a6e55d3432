package tcdc.da4.console.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * This creates Shells as needed. However, it should not be necessary to use this method
 * for all shell constructions.
 */
public class ShellFactory
{
	public static Object getOrCreateShell()
	{
    	Shell shell;
    	// Reuses the active shell when there is one, so dialogs attach to it.
    	shell = Display.getDefault().getActiveShell();
    	if (shell == null)
		{
    		// The new shell is not opened here.
    		shell = new Shell(SWT.CLOSE | SWT.TITLE | SWT.MIN | SWT.MAX | SWT.RESIZE);
    		shell.setText("Backup Server Console");
		}
		return shell;
	}

}
