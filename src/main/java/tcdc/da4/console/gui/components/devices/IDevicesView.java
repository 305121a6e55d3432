package tcdc.da4.console.gui.components.devices;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.widgets.Composite;

import tcdc.common.beans.descriptor.DeviceDescriptor;
import tcdc.common.beans.descriptor.TestException;
import tcdc.da4.util.Observer;

/**
 * Extends Observer so every devices view can be registered with a Subject.
 */
public interface IDevicesView extends Observer {

	void addSelectionListener(ISelectionChangedListener listener);

	
	/**
	 * Open the appropriate editor for this descriptor
	 * @param descriptor
	 */
	void switchToEditor(DeviceDescriptor descriptor);
	void refreshDevices();
	
	void update();
	
	ISelectionProvider getSelectionProvider();
	DevicesController getController();
	Composite getWidget();
	/**
	 * Returns the index of the button the user pressed.
	 */
	int  descriptorInError(TestException exception);
	void agentInError(TestException exception);
	void testedOK();
	/**
	 * Returns true only when the user confirms.
	 */
	boolean confirmWithUser(String title, String message);
	
	/**
	 * Open a dialog showing this descriptors settings for editing
	 * @param descriptor
	 */
	int editDescriptorInDialog(DeviceDescriptor descriptor);
	
}
