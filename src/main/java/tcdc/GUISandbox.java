/*
 * Opens a small test window with a multi-select list of three items beside four buttons, each
 * button exercising one list or dialog call. main builds the sandbox and run opens the window. The
 * buttons' listeners all share the one list created in createContents.
 */
package tcdc;

import java.util.Arrays;

import org.eclipse.jface.window.ApplicationWindow;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;

import tcdc.da4.console.gui.dialogs.SWTDialogs;

public class GUISandbox 
{
	public static void main(String[] args)
	{
		GUISandbox sb = new GUISandbox();
		sb.run();
	}
	
	private void run()
	{
		Shell shell = new Shell();
		ApplicationWindow window = new SandboxApplicationWindow(shell);
		// With blocking on, open runs the event loop and returns only after the window is closed.
		window.setBlockOnOpen(true);
		window.open();
	}
	
	private static class SandboxApplicationWindow extends ApplicationWindow
	{
		public SandboxApplicationWindow(Shell shell)
		{
			super(shell);
		}
		
		protected Control createContents(Composite parent)
		{
			// FillLayout gives the list and the four buttons equal shares of the window, placed in
			// creation order.
			parent.setLayout(new FillLayout());
			// SWT.MULTI allows more than one selected item, which the two-index setSelection below
			// relies on.
			final List list = new List(parent, SWT.MULTI);
			list.add("1");
			list.add("2");
			list.add("3");
			
			Button button = new Button(parent, SWT.NONE);
			button.setText("setSelection()");
			
			Button otherbutton = new Button(parent, SWT.NONE);
			otherbutton.setText("dump selection info");
			
			Button showbutton = new Button(parent, SWT.NONE);
			showbutton.setText("showSelectio()");
			
			Button errorbutton = new Button(parent, SWT.NONE);
			errorbutton.setText("showError()");
			
			showbutton.addSelectionListener(new SelectionListener()
			{

				public void widgetSelected(SelectionEvent e)
				{
					list.showSelection();
				}

				public void widgetDefaultSelected(SelectionEvent e)
				{
				}
			});
			
			errorbutton.addSelectionListener(new SelectionListener()
			{

				public void widgetDefaultSelected(SelectionEvent e)
				{
					
				}

				public void widgetSelected(SelectionEvent e)
				{
					// The wrapped cause gives the error dialog a two-level exception chain to
					// show.
					RuntimeException cause = new RuntimeException("the real cause");
					cause.fillInStackTrace();
					RuntimeException runtimeException = new RuntimeException("The exception", cause);
					runtimeException.fillInStackTrace();
					SWTDialogs.getInstance().showError("title", "reason", runtimeException);
				}
			});
			otherbutton.addSelectionListener(new SelectionListener()
			{

				public void widgetSelected(SelectionEvent e)
				{
					System.out.println("Num things selected: " + list.getSelectionCount());
					System.out.println("list.getSelection() = " + Arrays.asList(list.getSelection()));
				}

				public void widgetDefaultSelected(SelectionEvent e)
				{
				}
			});
			
			button.addSelectionListener(new SelectionListener()
			{

				public void widgetSelected(SelectionEvent e)
				{
					// Indices 0 and 1 select the items "1" and "2", so the dump button then
					// reports a count of 2.
					list.setSelection(new int[]{ 0, 1 });
				}

				public void widgetDefaultSelected(SelectionEvent e)
				{
				}
			});
			
			
			
			// The parent composite itself is returned as the window's contents control.
			return parent;
		}
	}
}
