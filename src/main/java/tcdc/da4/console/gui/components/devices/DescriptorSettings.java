package tcdc.da4.console.gui.components.devices;

import tcdc.common.beans.descriptor.DeviceDescriptor;

/**
 * Implemented by the panels in the editor stack. switchToEditor shows the first one whose
 * canEditDescriptor returns true, and update refreshes all of them.
 */
public interface DescriptorSettings {

	/**
	 * Retrieve descriptor being edited
	 * 
	 * @return the descriptor
	 */
	public DeviceDescriptor getDescriptor();

	/**
	 * Is the device able to edit the given descriptor
	 * 
	 * @return true if it can edit it
	 */
	public boolean canEditDescriptor(DeviceDescriptor descriptor);

	/**
	 * update view
	 */
	public void updateView();
}
