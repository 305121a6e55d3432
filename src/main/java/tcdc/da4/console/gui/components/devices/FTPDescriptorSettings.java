/*
 * Builds the settings panel for FTP device descriptors. Each labelled control goes into the
 * inherited standardFieldsContainer and is tied, by the property name passed as a string, to the
 * binding from getBinding(). For FTP panels that binding comes from createControlBinding. The
 * timeout slider offers only the fixed list that createTimeoutValues builds.
 */
package tcdc.da4.console.gui.components.devices;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import tcdc.common.beans.descriptor.DeviceDescriptor;
import tcdc.common.beans.descriptor.FTPDeviceDescriptor;
import tcdc.da4.console.gui.components.devices.binding.FTPDescriptorControlBinding;
import tcdc.da4.console.gui.controls.ControlBinding;
import tcdc.da4.console.gui.controls.ControlFactory;
import tcdc.da4.console.gui.controls.ControlFactoryException;

public class FTPDescriptorSettings extends AbstractSettingsPanel {

	/**
	 * A ControlFactoryException from any of the ControlFactory calls below ends construction and
	 * reaches the caller.
	 */
	public FTPDescriptorSettings(DescriptorSource controller, Composite parent, int style) throws ControlFactoryException {
		super(controller, parent, style);
		
		ControlFactory.getDefault().createLabelAndTextField(standardFieldsContainer, "Server:", getBinding(), "hostName",
			"The hostname or IP address of the FTP server");
		
		// A numeric field rather than a text field, so the value handed to the "port" property is
		// a number.
		ControlFactory.getDefault().createLabelAndNumericField(standardFieldsContainer, "Port:", getBinding(), "port",
				"The port of the FTP server. The default port is 21");
		
		ControlFactory.getDefault().createLabelAndTextField(standardFieldsContainer, "User name:", getBinding(), "username",
				"The username you wish to use, to log in");
	
		ControlFactory.getDefault().createLabelAndPasswordField(standardFieldsContainer, "Password:", getBinding(), "password",
				"");
		
		// The slider offers only the values from createTimeoutValues, not a free range.
		ControlFactory.getDefault().createLabelAndSlider(standardFieldsContainer, "Timeout:", createTimeoutValues(), getBinding(), "timeout", 
				"Specifies how long Plan/B will wait for an operation on the FTP server to complete before giving up");
		
		ControlFactory.getDefault().createLabelAndButtonField(standardFieldsContainer, "Use passive mode (for firewalls):", SWT.CHECK, getBinding(), "passive",
				"If you're behind a firewall, check this option");
		
		ControlFactory.getDefault().createLabelAndButtonField(standardFieldsContainer, "Perform explicit link parsing:", SWT.CHECK, getBinding(), "performExplicitLinkParsing",
				"Check this if you want to follow links. If you're unsure what this means, leave it at the default setting");
	}

	/**
	 * Returns 5, 10, 15 and so on up to 120. The loop starts at 5, steps by 5 and includes 120,
	 * which gives 24 values in ascending order.
	 */
	private Collection createTimeoutValues() {
		Collection<Integer> timeoutValues = new ArrayList<Integer>();
		for(int i = 5; i <= 120; i += 5) {
			timeoutValues.add(i);
		}
		return timeoutValues;
	}
	
	/**
	 * Uses instanceof, so subclasses of FTPDeviceDescriptor are accepted too, and a null
	 * descriptor returns false.
	 */
	public boolean canEditDescriptor(DeviceDescriptor descriptor) {
		return (descriptor instanceof FTPDeviceDescriptor);	
	}

	@Override
	protected ControlBinding createControlBinding() {
		// Builds the FTP binding from this panel and the inherited controller.
		return new FTPDescriptorControlBinding(this, controller);
	}

}
