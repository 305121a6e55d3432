package tcdc.da4.console.gui.components.devices;

import tcdc.common.beans.descriptor.DeviceDescriptor;
import tcdc.da4.server.ejb.agent.Agent;

/**
 * An interface for getting information on which descriptor is being edited, the
 * controller is the likely implementor
 */
public interface DescriptorSource {

	/**
	 * Retrieve the selected descriptor
	 * 
	 * @return the selected descriptor
	 */
	public DeviceDescriptor getSelectedDescriptor();

	/**
	 * Descriptor has been modified
	 */
	public void descriptorModified();

	/**
	 * Is the descriptor being edited a user descriptor
	 * 
	 * @return is the descriptor being edited a user descriptor
	 */
	public boolean isSelectedDescriptorAUserDescriptor();

	/**
	 * Is the descriptor being edited a system descriptor
	 * 
	 * @return is the descriptor being edited a system descriptor
	 */
	public boolean isSelectedDescriptorASystemDescriptor();

	/**
	 * Retrieve the computer for the selected descriptor
	 * 
	 * @return the computer for which the descriptor belongs to
	 */
	public Agent getSelectedAgent();
}
