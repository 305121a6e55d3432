/*
 * Settings panel for descriptors whose class is exactly StandardDeviceDescriptor. It holds a mount
 * point text field and two checkboxes, each bound by property name. The mount point stays editable
 * only for user descriptors that are not system descriptors.
 */
package tcdc.da4.console.gui.components.devices;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import tcdc.common.beans.descriptor.DeviceDescriptor;
import tcdc.common.beans.descriptor.StandardDeviceDescriptor;
import tcdc.da4.console.IObjectFactory;
import tcdc.da4.console.gui.controls.ControlFactory;
import tcdc.da4.console.gui.controls.ControlFactoryException;

public class StandardDescriptorSettings extends AbstractSettingsPanel {

	private Text mountPoint;
	protected IObjectFactory objectFactory;

	/**
	 * Only this constructor creates the fields, after the superclass has built
	 * standardFieldsContainer.
	 */
	public StandardDescriptorSettings(DescriptorSource controller, Composite parent, IObjectFactory objectFactory, int style) throws ControlFactoryException {
		super(controller, parent, style);
		this.objectFactory = objectFactory;
		createStandardFields();
	}
	
	protected void createStandardFields() throws ControlFactoryException {
		this.mountPoint = ControlFactory.getDefault().createLabelAndTextField(standardFieldsContainer, "Mount point:", getBinding(), "mountPoint",
			"The location on the filesyste, where this device is accessible");
		
		/* Checkbox for whether the device needs mounting */
		ControlFactory.getDefault().createLabelAndButtonField(standardFieldsContainer, "Perform mounting:", SWT.CHECK, 
				getBinding(), "performMounting", "Check this the device can be unmounted (or mounted). e.g: CD writer");
		
		ControlFactory.getDefault().createLabelAndButtonField(standardFieldsContainer, "Automatic mounting:", SWT.CHECK,
				getBinding(), "autoMounting", 
				"Check this if you would like Plan/B to automatically mount the device when required");
	}

	/**
	 * Creates no fields, so mountPoint and objectFactory stay null here. updateView checks for the
	 * null mountPoint.
	 */
	public StandardDescriptorSettings(DevicesController controller, Composite parent, int style) throws ControlFactoryException {
		super(controller, parent, style);
	}
			
	@Override
	public void updateView() {
		if(getDescriptor() != null) {
			if(this.mountPoint != null) {
				// For example, a user descriptor that is not a system descriptor gets true and
				// false, so the field is enabled. A system descriptor disables it either way.
				boolean isUsedDescriptor = controller.isSelectedDescriptorAUserDescriptor();	
				boolean isSystemDescriptor = controller.isSelectedDescriptorASystemDescriptor();
							
				this.mountPoint.setEnabled(!isSystemDescriptor && isUsedDescriptor);
			}
		}
		// Runs in every case, after the mount point's enabled state is set.
		super.updateView();
	}

	public boolean canEditDescriptor(DeviceDescriptor descriptor) {
		// Compares the exact class, so subclasses of StandardDeviceDescriptor are rejected, unlike
		// the instanceof check in the FTP panel.
		return (descriptor.getClass().equals(StandardDeviceDescriptor.class));
	}

}
