package tcdc.da4.console.gui.components.devices;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.swt.events.SelectionListener;

import tcdc.common.beans.descriptor.DeviceDescriptor;
import tcdc.da4.console.gui.components.browser.AgentAndDeviceContentProvider;
import tcdc.da4.util.Subject;

/**
 * Interface for the controller of the devices view
 */
public interface DevicesController extends DescriptorSource, ISelectionChangedListener, SelectionListener, Subject {

	/**
	 * Initialize the controller
	 */
	public void initialize();

	/**
	 * Retrieve the group of actions to apply to the descriptors view
	 * 
	 * @return the group of actions to apply to the descriptor
	 */
	public IAction[] getActionsForDescriptors();

	/**
	 * Get the group of actions to apply to the descriptor editor
	 * 
	 * @return the group of actions
	 */
	public IAction[] getActionsForEditor();

	/**
	 * Retrieve the user selected descriptor
	 * 
	 * @return the descriptor the user selected
	 */
	public DeviceDescriptor getOriginalDescriptor();

	/**
	 * Retrieve a content provider for working with and retrieving computers
	 * 
	 * @return the content provider for computers
	 */
	public AgentAndDeviceContentProvider getAgentContentProvider();

	/**
	 * Save descriptor being edited
	 */
	public void saveDescriptorBeingEdited();

	/**
	 * Save the current computer
	 */
	public void saveCurrentAgent();

	/**
	 * Edit a new descriptor
	 * 
	 * @param descriptor
	 *            new descriptor to edit
	 */
	public void editNewDescriptor(DeviceDescriptor descriptor);

	/**
	 * Editing has been cancelled, reset edited device to what it originally was
	 */
	public void resetEditing();

	/**
	 * Test a descriptor
	 * 
	 * @param descriptor
	 *            the descriptor to test
	 * @return either Window.OK or Window.CANCEL to describe whether the descriptor
	 *         passed its test or not
	 */
	public int testDescriptor(DeviceDescriptor descriptor);

	/**
	 * Delete selected devices
	 */
	public void deleteSelectedDevices();

	/**
	 * Is the descriptor being edited different from
	 * {@link DevicesController#getOriginalDescriptor()}
	 * 
	 * @return true if the descriptor being edited has been modified or is new
	 */
	public boolean isSelectedDescriptorModified();

	/**
	 * Test computer or descriptor being edited
	 * 
	 * @param testDescriptor
	 *            if set to true then test descriptor, otherwise test computer
	 */
	public void testAgentOrDescriptorBeingEdited(boolean testDescriptor);

	/**
	 * Checks the descriptor being edited by running the remote test for the selected agent.
	 * Returns true only when that call completes without any exception. A null descriptor or
	 * agent, or a failed test, yields false. Unlike testDescriptor, it never reports to the view
	 * or shows a dialog, so callers can use it silently to decide whether saving or switching is
	 * allowed.
	 */
	public boolean isDescriptorBeingEditedOK();

	/**
	 * Dispose of resources held by the controller
	 */
	public void dispose();

	/**
	 * Discover mount commands for the selected computer
	 */
	public void discoverCommandsForSelectedAgent();
}
