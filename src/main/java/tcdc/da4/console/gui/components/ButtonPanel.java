/*
 * Lays out buttons in one row: the grid starts with zero columns and each add widens it by the
 * number of controls added, so every new button gets its own column instead of wrapping to a new
 * row. Action buttons follow their action's enabled state, while labelled buttons are returned for
 * the caller to wire up.
 */
package tcdc.da4.console.gui.components;

import org.eclipse.jface.action.IAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class ButtonPanel extends Composite {

	public ButtonPanel(Composite content) {
		super(content, SWT.NONE);
		setLayout(new GridLayout(0, false));
		setBackground(content.getBackground());
	}
	
	public void addButtons(IAction[] buttons) {
		// Widening first keeps the column count equal to the child count; for example, two buttons
		// added to an empty panel give two columns.
		increaseGridWidthBy(buttons.length);
		// now loop to add all the button elements.
		for (int i = 0; i < buttons.length; i++) {
			IAction action = buttons[i];
			ActionButton button = new ActionButton(this, action);
			button.setBackground(getBackground());
		}
	}
	
	public Button addButton(String label) {
		increaseGridWidthBy(1);
		Button button = new Button(this, SWT.NONE);
		button.setText(label);
		// Grabbing spare width and aligning to the end pushes this button to the right edge of the
		// row.
		button.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL | 
				GridData.HORIZONTAL_ALIGN_END));
		return button;
	}
	
	public void addButton(IAction action) {
		addButtons(new IAction[] { action });
	}
	
	public void increaseGridWidthBy(int columns) {
		GridLayout gridLayout = (GridLayout) this.getLayout();
		gridLayout.numColumns+=columns;
	}
}
