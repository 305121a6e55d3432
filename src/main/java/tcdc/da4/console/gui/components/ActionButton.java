package tcdc.da4.console.gui.components;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * This class represents a button which is bound to a specific action.
 * The action is able to change the state of the button (enabled/disabled).
 * This implements the selection listener interface (to receive
 * the button events), the property change listener interface (in order to be notified of
 * action changes) and the dispose listener interface (to be notified when the
 * button is disposed)
 */
public class ActionButton extends Composite implements SelectionListener, IPropertyChangeListener, DisposeListener {

	/** The action which defines the tasks this button represents */
	private IAction action;

	/** The widget used to display the GUI of this button */
	private Button button;

	/** a flag indicating if the button should be enabled */
	private boolean shouldBeEnabled;

	/**
	 * Creates a new button based on the action specified
	 * and associate it with the parent Composite
	 *
	 * @param parent The parent composite for this control
	 * @param action The action definition for the new button
	 */
	public ActionButton(Composite parent, IAction action) {
		// The inner button takes its SWT style bits from the action, so the action's style decides
		// whether this is a push, check or radio button.
		super(parent, SWT.NONE);

		setLayout(new FillLayout());

		this.button = new Button(this, action.getStyle());

		// Registering here lets later enable/disable changes on the action reach the button;
		// widgetDisposed removes the listener so a disposed button is no longer notified.
		action.addPropertyChangeListener(this);

		this.button.addSelectionListener(this);
		this.button.setToolTipText(action.getToolTipText());
		this.button.setEnabled(action.isEnabled());
		this.button.setText(action.getText());
		this.button.addDisposeListener(this);

		this.action = action;
		this.shouldBeEnabled = false;

	}

	/**
	 * Runs when the inner button is disposed, which also happens when this composite is disposed.
	 */
	public void widgetDisposed(DisposeEvent e) {
		if (action != null) {
			action.removePropertyChangeListener(this);
		}
	}

	public void propertyChange(PropertyChangeEvent event) {
		// Only ENABLED is mirrored after construction; later text or tooltip changes are not. The
		// new value is cast to Boolean, so any other type throws here.
		if (event.getProperty().equals(IAction.ENABLED)) {
			Boolean boolValue = (Boolean) event.getNewValue();
			shouldBeEnabled = boolValue.booleanValue();
			button.setEnabled(shouldBeEnabled);
		}
	}

	@Override
	public void setBackground(Color color) {
		super.setBackground(color);
	}

	/**
	 * A default selection, such as pressing Enter, runs the action the same way as a click.
	 */
	public void widgetDefaultSelected(SelectionEvent e) {
		widgetSelected(e);
	}

	public void widgetSelected(SelectionEvent e) {
		action.run();
	}

}
