/*
 * Settings panel for a network share descriptor that adds server, share, username, password and
 * optional domain fields to the base panel's name field. Each field is bound by property name to
 * the selected descriptor.
 */
package tcdc.da4.console.gui.components.devices;

import org.eclipse.swt.widgets.Composite;

import tcdc.common.beans.descriptor.CIFSDescriptor;
import tcdc.common.beans.descriptor.DeviceDescriptor;
import tcdc.da4.console.gui.controls.ControlFactory;
import tcdc.da4.console.gui.controls.ControlFactoryException;

/**Enables the user to modify the settings of the SMB descriptor
 *
 */

public class CIFSDescriptorSettings extends AbstractSettingsPanel {

	public CIFSDescriptorSettings(DescriptorSource controller, Composite parent, int style) throws ControlFactoryException {
		super(controller, parent, style);
		ControlFactory factory = ControlFactory.getDefault();
		factory.createLabelAndTextField(standardFieldsContainer, "Server:", getBinding(), "server",
					"The name or IP address of the server that is hosting the share");

		factory.createLabelAndTextField(standardFieldsContainer, "Share:", getBinding(), "share",
				"The name of the share that you wish to connect to");

		factory.createLabelAndTextField(standardFieldsContainer, "Username:", getBinding(), "username",
				"The username that you'd normally connect to the share as");
		// The password field is created with an empty help text, unlike the other fields.
		factory.createLabelAndPasswordField(standardFieldsContainer, "Password:", getBinding(), "password",
				"");
		factory.createLabelAndTextField(standardFieldsContainer, "Domain (optional):", getBinding(), "domain",
				"The domain that the share is part of (or that the user is part of)");
	}

	public boolean canEditDescriptor(DeviceDescriptor descriptor) {
		// Only the exact CIFSDescriptor class matches, so subclasses are rejected; a null
		// descriptor throws NullPointerException from getClass().
		return descriptor.getClass().equals(CIFSDescriptor.class);
	}
}
