/*
 * Base SWT panel for editing the selected device descriptor. It builds a filled group holding a
 * two-column grid of labelled fields, starting with the device name. Each field is tied to a
 * descriptor property through a lazily created control binding. The descriptor is never held here;
 * every read goes to the controller's current selection. updateView copies descriptor values into
 * the fields while suppressing change notices, then sends one notice to the controller when done.
 */
package tcdc.da4.console.gui.components.devices;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

import tcdc.common.beans.descriptor.DeviceDescriptor;
import tcdc.da4.console.gui.components.devices.binding.DescriptorControlBinding;
import tcdc.da4.console.gui.controls.ControlBinding;
import tcdc.da4.console.gui.controls.ControlFactory;
import tcdc.da4.console.gui.controls.ControlFactoryException;

public abstract class AbstractSettingsPanel extends Composite implements DescriptorSettings {
	private static final Logger log = Logger.getLogger(AbstractSettingsPanel.class);

	protected DescriptorSource controller;
	protected Group group;
	private ControlBinding binding;
	/**
	 * While true, modified() does not forward field changes to the controller, so refreshing the
	 * view is not counted as an edit.
	 */
	private boolean doingBatchModifications = false;
	/**The composite containing the standard fields present on every widget*/
	Composite standardFieldsContainer;

	public AbstractSettingsPanel(DescriptorSource controller, Composite parent, int style) throws ControlFactoryException {
		super(parent, style);
		this.controller = controller;
		setLayout(new FillLayout());

		group = new Group(this, SWT.SHADOW_ETCHED_IN);
		group.setLayout(new GridLayout(1,false));

		standardFieldsContainer = new Composite(group, SWT.NONE);
		standardFieldsContainer.setLayout(new GridLayout(2,false));

		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		standardFieldsContainer.setLayoutData(gridData);


		// getBinding() runs createControlBinding() during construction, so a subclass override
		// executes before the subclass's own field initializers and constructor body; controller
		// is already set above.
		ControlFactory.getDefault().createLabelAndTextField(standardFieldsContainer, "Device name:", getBinding(), "name",
				"The human readable name of the device in the system");
	}

	protected synchronized ControlBinding getBinding() {
		if (binding == null) {
			binding = createControlBinding();
		}
		return binding;
	}

	/**Create the control binding used by the fields of this panel.
	 */
	protected ControlBinding createControlBinding() {
		return new DescriptorControlBinding(this, controller);
	}

	public void updateView() {
		if (getDescriptor() == null)
			return;

		group.setText("Settings for " + getDescriptor().getName());
		// The closing call in finally clears the flag and fires modified() once, so the controller
		// gets a single notice even when fromObjectToView fails.
		isDoingBatchModification(true);
		try {
			ControlFactory.getDefault().fromObjectToView(getBinding());
		} catch (ControlFactoryException e) {
			log.error("Unable to update the view from the binding", e);
		} finally {
			isDoingBatchModification(false);
		}
	}

	private void isDoingBatchModification(boolean flag) {
		doingBatchModifications = flag;
		if (!doingBatchModifications )
			modified();
	}

	public DeviceDescriptor getDescriptor() {
		return controller.getSelectedDescriptor();
	}

	public Object getObjectContainingField() {
		return getDescriptor();
	}

	public void modified() {
		if ( !doingBatchModifications)
			controller.descriptorModified();
	}
}
