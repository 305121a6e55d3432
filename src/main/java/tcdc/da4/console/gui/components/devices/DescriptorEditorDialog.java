package tcdc.da4.console.gui.components.devices;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import tcdc.common.beans.descriptor.DeviceDescriptor;
import tcdc.da4.console.IObjectFactory;
import tcdc.da4.server.ejb.agent.Agent;
import tcdc.da4.server.interfaces.RemoteObjectLocator;

/**
 * Modal editor for a descriptor that is not yet part of the agent. It acts as its own
 * DescriptorSource, so the panels edit the descriptor passed in, not the controller's selection.
 * Whether it is a user or system descriptor is fixed below.
 */
public class DescriptorEditorDialog extends Dialog implements DescriptorSource {

	/**
	 * The device we are working with
	 */
	private DeviceDescriptor descriptor;

	/**
	 * The device editor
	 */
	private DescriptorEditorView deviceEditor;

	/**
	 * Devices controller
	 */
	private DevicesController controller;

	/**
	 * An object factory
	 */
	private IObjectFactory objectFactory;

	/**
	 * A source of remote objects
	 */
	private RemoteObjectLocator remoteObjectLocator;

	/**
	 * Constructor, blocks when opening
	 * 
	 * @param parentShell
	 *            parent shell
	 * @param descriptor
	 *            the device descriptor
	 * @param factory
	 *            an object factory
	 * @param controller
	 *            a devices controller
	 * @param locator
	 *            the remote object locator
	 */
	protected DescriptorEditorDialog(Shell parentShell, DeviceDescriptor descriptor, IObjectFactory factory, DevicesController controller, RemoteObjectLocator locator) {
		super(parentShell);
		this.descriptor = descriptor;
		objectFactory = factory;
		this.controller = controller;
		remoteObjectLocator = locator;
		// With blocking on, open() returns only after the dialog closes, so the caller can check
		// its return code.
		setBlockOnOpen(true);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.window.Window#close()
	 */
	public boolean close() {
		// The collaborators are cleared on close. getSelectedAgent depends on controller, so it
		// must not be called after close.
		deviceEditor.dispose();
		deviceEditor = null;
		objectFactory = null;
		controller = null;
		remoteObjectLocator = null;
		return super.close();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.
	 * widgets.Composite)
	 */
	protected Control createDialogArea(Composite parent) {
		Control control = super.createDialogArea(parent);
		deviceEditor = new DescriptorEditorView((Composite) control, objectFactory, controller, remoteObjectLocator, this);
		deviceEditor.switchToEditor(descriptor);
		return control;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.dialogs.Dialog#buttonPressed(int)
	 */
	protected void buttonPressed(int buttonId) {
		// 0 is the JFace OK button id. OK closes only when the descriptor test returns OK; any
		// other button closes without a test.
		if (0 == buttonId) {
			// the OK button
			int result = this.controller.testDescriptor(this.descriptor);
			if (result != Window.OK) {
				return;// try again
			}
		}

		super.buttonPressed(buttonId);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse
	 * .swt.widgets.Composite)
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see tcdc.da4.console.gui.components.devices.DescriptorSource#
	 * descriptorModified()
	 */
	public void descriptorModified() {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see tcdc.da4.console.gui.components.devices.DescriptorSource#getSelectedAgent()
	 */
	public Agent getSelectedAgent() {
		return controller.getSelectedAgent();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see tcdc.da4.console.gui.components.devices.DescriptorSource#
	 * getSelectedDescriptor()
	 */
	public DeviceDescriptor getSelectedDescriptor() {
		return descriptor;
	}

	public boolean isSelectedDescriptorASystemDescriptor() {
		// Fixed answer: a descriptor edited in this dialog is never treated as a system
		// descriptor.
		return false;
	}

	public boolean isSelectedDescriptorAUserDescriptor() {
		// Fixed answer: a descriptor edited in this dialog is always treated as a user descriptor.
		return true;
	}
}
