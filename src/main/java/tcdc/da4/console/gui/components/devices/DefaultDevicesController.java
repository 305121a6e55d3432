package tcdc.da4.console.gui.components.devices;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

import tcdc.common.beans.descriptor.CIFSDescriptor;
import tcdc.common.beans.descriptor.DeviceDescriptor;
import tcdc.common.beans.descriptor.FTPDeviceDescriptor;
import tcdc.common.beans.descriptor.TestException;
import tcdc.common.beans.device.commands.RemovableOperationsCommands;
import tcdc.da4.PlasticineException;
import tcdc.da4.console.IObjectFactory;
import tcdc.da4.console.actions.ActionPath;
import tcdc.da4.console.actions.MenuPath;
import tcdc.da4.console.actions.SimpleActionProvider;
import tcdc.da4.console.gui.Main;
import tcdc.da4.console.gui.SWTSubject;
import tcdc.da4.console.gui.components.browser.AgentAndDeviceContentProvider;
import tcdc.da4.console.gui.components.devices.actions.AddNewDescriptorAction;
import tcdc.da4.console.gui.components.devices.actions.CancelDescriptorEditingAction;
import tcdc.da4.console.gui.components.devices.actions.DeleteDescriptorAction;
import tcdc.da4.console.gui.components.devices.actions.RefreshDevicesAction;
import tcdc.da4.console.gui.components.devices.actions.SaveDescriptorAction;
import tcdc.da4.console.gui.components.devices.actions.TestDescriptorAction;
import tcdc.da4.console.gui.dialogs.SWTDialogs;
import tcdc.da4.console.model.server.BackupSystem;
import tcdc.da4.event.ModelEvent;
import tcdc.da4.server.ejb.agent.Agent;

/**
 * Controller of the Devices View. Has associated actions and commands and the
 * act of saving and removing devices.
 */
public class DefaultDevicesController extends SWTSubject implements DevicesController {

	/**
	 * Shared by all instances; used for debug output when a tab is selected and for errors that
	 * are only logged, never shown to the user.
	 */
	private static final Logger log = Logger.getLogger(DefaultDevicesController.class);

	/**
	 * The view this controller talks to
	 */
	private IDevicesView view;

	/**
	 * Access to system
	 */
	private BackupSystem system;

	/**
	 * A source of objects
	 */
	private IObjectFactory objectFactory;

	/**
	 * Selected agent
	 */
	private Agent selectedAgent;

	/**
	 * The user selected descriptor before it was modified
	 */
	private DeviceDescriptor originalDescriptor;

	/**
	 * The selected descriptor - pristine, or modified
	 */
	private DeviceDescriptor selectedDescriptor;

	/**
	 * Provider of actions to the other views
	 */
	private SimpleActionProvider actionProvider = new SimpleActionProvider("Device", 30);

	// Actions

	// descriptor actions
	private IAction addDeviceAction;

	private IAction saveDeviceAction;

	private IAction deleteDeviceAction;

	private IAction testDescriptorAction;

	private IAction cancelDeviceEditingAction;

	private IAction refreshDevicesAction;

	/**
	 * A content provider for managing users data descriptors
	 */
	private AgentAndDeviceContentProvider contentProvider = new AgentAndDeviceContentProvider();

	/**
	 * Initialize the controller
	 * 
	 * @param devicesView
	 *            the view
	 * @param objectFactory
	 *            the object factory
	 * @param system
	 *            the system
	 */
	public DefaultDevicesController(IDevicesView devicesView, IObjectFactory objectFactory, BackupSystem system) {
		// Only stores the collaborators. The actions and the selection listener are wired in
		// initialize(), so nothing reacts to the view until that has run.
		this.view = devicesView;
		this.objectFactory = objectFactory;
		this.system = system;
	}

	/**
	 * Set a content provider
	 * 
	 * @param contentProvider
	 *            the content provider
	 */
	public void setContentProvider(AgentAndDeviceContentProvider contentProvider) {
		// Later associations and getParent lookups go to the new provider; associations recorded
		// in the previous provider are no longer consulted.
		this.contentProvider = contentProvider;
	}

	public void dispose() {
		// Detaches the observers of this subject only; the registration made with
		// view.addSelectionListener is left in place.
		removeAllObservers();
	}

	/**
	 * Initialize this controller
	 */
	public void initialize() {
		// the viewer publishes events to us
		view.addSelectionListener(this);

		// The actions need the view, so they are built here; getActionsForDescriptors and
		// getActionsForEditor return null entries until initialize() has run.
		addDeviceAction = new AddNewDescriptorAction(view, system);
		saveDeviceAction = new SaveDescriptorAction(view);
		deleteDeviceAction = new DeleteDescriptorAction(view);
		cancelDeviceEditingAction = new CancelDescriptorEditingAction(view);
		testDescriptorAction = new TestDescriptorAction(view);
		refreshDevicesAction = new RefreshDevicesAction(view);

		// The menu gets all six actions in this order; cancel and test are left off the toolbar.
		MenuPath editMenu = new MenuPath("&Devices", 30);
		actionProvider.addActionToMenu(editMenu.action(addDeviceAction));
		actionProvider.addActionToMenu(editMenu.action(deleteDeviceAction));
		actionProvider.addActionToMenu(editMenu.action(saveDeviceAction));
		actionProvider.addActionToMenu(editMenu.action(refreshDevicesAction));
		actionProvider.addActionToMenu(editMenu.action(cancelDeviceEditingAction));
		actionProvider.addActionToMenu(editMenu.action(testDescriptorAction));

		actionProvider.addActionToToolbar(new ActionPath(addDeviceAction, 30));
		actionProvider.addActionToToolbar(new ActionPath(saveDeviceAction, 30));
		actionProvider.addActionToToolbar(new ActionPath(deleteDeviceAction, 30));
		actionProvider.addActionToToolbar(new ActionPath(refreshDevicesAction, 30));

		// When Main.application is null, the actions still exist but are not registered with the
		// application.
		if (Main.application != null) {
			Main.application.manage(actionProvider);
		}
	}

	public IAction[] getActionsForDescriptors() {
		return new IAction[] { refreshDevicesAction, addDeviceAction, deleteDeviceAction };
	}

	public IAction[] getActionsForEditor() {
		return new IAction[] { cancelDeviceEditingAction, saveDeviceAction, testDescriptorAction };
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.viewers.ISelectionChangedListener#selectionChanged(org
	 * .eclipse.jface.viewers.SelectionChangedEvent)
	 */
	public void selectionChanged(SelectionChangedEvent event) {
		// Only the first element of a multi-selection is used; the cast requires the viewer to
		// deliver structured selections.
		IStructuredSelection selection = (IStructuredSelection) event.getSelection();
		Object element = selection.getFirstElement();
		// Selecting an agent clears the working copy but keeps originalDescriptor. Observers get
		// the agent first, then a null descriptor.
		if (element instanceof Agent) {
			selectedAgent = (Agent) element;
			selectedDescriptor = null;
			attemptObserverNotification(selectedAgent);
			selectedDescriptorHasChanged();
			// Returning here keeps the null-descriptor notification from being sent twice.
			return;

		} else if (element instanceof DeviceDescriptor && element != null) {
			editSelectedDescriptor(element);

		} else {
			// An empty selection or an element of another type clears both descriptors;
			// selectedAgent is kept.
			originalDescriptor = null;
			selectedDescriptor = null;
		}
		selectedDescriptorHasChanged();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse
	 * .swt.events.SelectionEvent)
	 */
	public void widgetDefaultSelected(SelectionEvent e) {
		// A default selection, such as a double-click or Enter, is handled like a plain selection.
		this.widgetSelected(e);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt
	 * .events.SelectionEvent)
	 */
	public void widgetSelected(SelectionEvent e) {
		if (e.getSource() instanceof TabFolder) {// a tab control in the editor
													// was clicked
			TabFolder tabFolder = (TabFolder) e.getSource();
			TabItem[] selected = tabFolder.getSelection();
			// If no tab or no descriptor is selected, there is nothing to associate, so the click
			// is ignored.
			if (selected == null || selected.length <= 0) {
				return;
			}

			if (getSelectedDescriptor() == null) {
				return;
			}

			// we can assume that the user will be attempting to edit the
			// descriptor, we need to associate it with this computer otherwise
			// the user will not be able to make changes or save settings
			ensureDescriptorIsEditable();

			// let the user edit the settings
			view.update();
		}
	}

	/**
	 * Ensure the selected descriptor has associated the current computer as the
	 * parent with it, this enables the editing and saving of settings for
	 * CIFS/FTP etc.
	 * <p>
	 * Is required because we use getParent() on the content provider to get the
	 * computer that owns a particular descriptor.
	 */
	protected void ensureDescriptorIsEditable() {
		// Throws rather than returning quietly, so a tab click with a descriptor but no agent
		// raises a RuntimeException inside the SWT event handler.
		log.debug("Selecting descriptor " + selectedDescriptor);

		if (this.selectedAgent == null) {
			throw new RuntimeException("Cannot ensure that the descriptor is editable, there is no selected agent");
		}

		// associate the computer with the descriptor
		// do we have an associated computer ?
		if (this.selectedAgent == null) {
			throw new RuntimeException("Unable to convert a descriptor to a UnionDeviceDescriptor, " +
					"we dont know which computer to associate it to");
		}
		// taking the computer that currently owns this descriptor and
		// associate it with our selected computer
		// when specific descriptors are modified (FTP/CIFS) the parent of it will
		// be this computer
		this.contentProvider.associateDescriptorWithAgent(this.selectedAgent, selectedDescriptor);
	}

	public DeviceDescriptor getSelectedDescriptor() {
		return selectedDescriptor;
	}

	public void descriptorModified() {
		// Observers get code 3 wrapping the working copy, not originalDescriptor.
		doNotify(this, new ModelEvent(3, selectedDescriptor));
	}

	public DeviceDescriptor getOriginalDescriptor() {
		return originalDescriptor;
	}

	public AgentAndDeviceContentProvider getAgentContentProvider() {
		return contentProvider;
	}

	public Agent getSelectedAgent() {
		// Fails fast when a descriptor is being edited with no known owner. With no descriptor
		// selected, a null agent is returned as is.
		if (selectedDescriptor != null && this.selectedAgent == null) {
			throw new RuntimeException("A descriptor is being edited, but the controller has no reference " +
					"to the associated computer");
		}

		return selectedAgent;
	}

	public void saveDescriptorBeingEdited() {
		// new descriptor ? already present ?
		boolean isNew = getOriginalDescriptor() == null;

		// A null original means the working copy was never part of the agent, so it is added
		// rather than swapped for an existing one.
		saveDescriptor(getSelectedAgent(), this.getSelectedDescriptor(), isNew);
	}

	/**
	 * Save the given descriptor
	 * 
	 * @param agent
	 *            the agent the descriptor belongs to
	 * @param desc
	 *            the descriptor to save
	 * @param isNew
	 *            is it a new descriptor
	 */
	private void saveDescriptor(Agent agent, DeviceDescriptor desc, boolean isNew) {
		// Every failure, including a null descriptor or agent, ends in an error dialog. Callers
		// get no exception and cannot tell whether the save happened.
		try {
			// the next statement should never happen
			if (desc == null) {
				throw new RuntimeException("No descriptor editing is taking place!");
			}

			DeviceDescriptor descriptor = desc;

			if (isNew) {// add the descriptor to the computer
				agent.addNewDescriptor(descriptor);

			} else {
				// 1. remove the original descriptor
				// 2. add our new instance (with new clone that was used by the
				// editor)
				agent.replaceExistingDescriptor(getOriginalDescriptor(), descriptor);
			}

			// this will associate the computer object that the user is interested
			// in with the descriptor that is being saved
			contentProvider.associateDescriptorWithAgent(agent, descriptor);

			// CIFS and FTP descriptors are also handed to the server
			system.saveAgent(agent, isDescriptorManagedByServer(descriptor));

			// Selects the saved instance in the refreshed view, so it replaces the superseded
			// original as the current element.
			view.refreshDevices();
			view.getSelectionProvider().setSelection(new StructuredSelection(descriptor));

		} catch (Exception ex) {
			SWTDialogs.getInstance().showError("Error while saving the descriptor", "The descriptor could not be saved", ex);
		}
	}

	/**
	 * Is the descriptor managed by the server ? Return true if the server needs to
	 * know about the descriptor for execution of it
	 * 
	 * @param descriptor
	 *            the descriptor to check
	 * @return true for CIFS and FTP descriptors
	 */
	private boolean isDescriptorManagedByServer(DeviceDescriptor descriptor) {
		// Only these two types make saveAgent's second argument true; every other save in this
		// class passes false.
		return descriptor instanceof CIFSDescriptor || descriptor instanceof FTPDeviceDescriptor;
	}

	public void saveCurrentAgent() {
		// Does nothing when no agent is selected. Only PlasticineException is caught; success is
		// confirmed with a dialog.
		if (this.selectedAgent != null) {
			try {
				this.system.saveAgent(this.selectedAgent, false);
				SWTDialogs.getInstance().information("Success", "Your changes have been saved successfully", SWTDialogs.OK, 0);
			} catch (PlasticineException e) {
				SWTDialogs.getInstance().showError("Error while saving Agent", "The agent could not be saved", e);
			}
		}
	}

	public void editNewDescriptor(DeviceDescriptor descriptor) {
		// ensure that the controller knows which device we are working with
		if (this.getSelectedAgent() == null) {
			throw new RuntimeException("Unable to edit the descriptor " + descriptor + ", there is no agent selected");
		}

		// Only an OK result saves; any other result leaves the agent untouched.
		int result = view.editDescriptorInDialog(descriptor);
		if (result == Window.OK) {
			// Saved as new whatever originalDescriptor holds, because this descriptor did not come
			// from the selection.
			saveDescriptor(getSelectedAgent(), descriptor, true);
		}
	}

	public void resetEditing() {
		// Cancelling re-clones the original, which discards edits in the working copy and looks up
		// the owning agent again.
		if (originalDescriptor != null) {
			editSelectedDescriptor(originalDescriptor);

		} else {
			originalDescriptor = null;
			selectedDescriptor = null;
		}

		selectedDescriptorHasChanged();
	}

	public void deleteSelectedDevices() {
		// Deletion removes the original rather than the working copy, so both must exist. A new,
		// unsaved descriptor therefore cannot be deleted.
		if (getSelectedDescriptor() == null || getOriginalDescriptor() == null) {
			throw new RuntimeException("Unable to delete the selected descriptor, either there is " +
					"no selected descriptor and/or there is no original descriptor");
		}

		try {
			Agent agent = getSelectedAgent();
			// Failures are logged and shown to the user. If saveAgent throws, the in-memory agent has
			// already been changed by removeUserDescriptor.
			agent.removeUserDescriptor(getOriginalDescriptor());
			system.saveAgent(agent, false);

		} catch (Exception e) {
			log.error("Error while removing selected devices", e);
			SWTDialogs.getInstance().showError("Error while deleting the descriptor", "The descriptor could not be deleted", e);
		}
	}

	/**
	 * Selected descriptor has been changed, ensure that all places which can
	 * handle this event are notified
	 */
	protected void selectedDescriptorHasChanged() {
		// The editor is switched only when no observer vetoed; a null descriptor goes through the
		// same path.
		if (attemptObserverNotification(selectedDescriptor)) {
			// we allowed the list to process this descriptor, now also ensure we
			// switch to the right view
			view.switchToEditor(selectedDescriptor);
		}
	}

	/**
	 * Attempt to call observers with the given object, depending on the result of
	 * the vetoes return true if notification took place and false if it did not
	 * 
	 * @param object
	 *            the object send to the observers
	 * @return true if observers were called with the object
	 */
	private boolean attemptObserverNotification(Object object) {
		// Observers can veto before doNotify. By that point the caller has already updated the
		// controller's fields, and a veto does not undo that.
		if (canEventBeProcessed(this, object)) {
			// - let anyone know that the selection has changed
			doNotify(this, object);
			return true;
		}

		return false;
	}

	/**
	 * Start editing a copy of the given descriptor
	 * 
	 * @param element
	 *            the descriptor the user selected
	 */
	protected void editSelectedDescriptor(Object element) {
		// The original is stored before cloning. If clone throws, selectedDescriptor keeps its
		// previous value and only a log entry is written.
		originalDescriptor = (DeviceDescriptor) element;
		try {
			// Edits go to a clone, so the original stays intact for replaceExistingDescriptor and
			// the modified check. The clone must equal the original, or an untouched descriptor
			// would count as modified.
			selectedDescriptor = (DeviceDescriptor) originalDescriptor.clone();
			if (originalDescriptor.equals(selectedDescriptor) == false) {
				throw new RuntimeException("Cannot edit the selected descriptor, for some reason the clone we " +
						"took did not match the original");
			}

			// - the clone that the user will use to edit and eventually save
			// cannot give us the parent computer
			// - however, as the computer content provider does have references to
			// the parent and the original object, we can use it
			// to retrieve the computer the original descriptor used to belong to
			selectedAgent = (Agent) getAgentContentProvider().getParent(originalDescriptor);

		} catch (Exception e) {
			log.error("Unable to edit the descriptor - cannot take a copy of it", e);
		}
	}

	public boolean isSelectedDescriptorModified() {
		DeviceDescriptor descriptorBeingEdited = getSelectedDescriptor();
		if (descriptorBeingEdited == null) {
			return false;// we are not editing anything
		}

		if (getOriginalDescriptor() == null) {
			return true; // the selected descriptor is a new one
		}

		return getOriginalDescriptor().equals(descriptorBeingEdited) == false;
	}

	public boolean isSelectedDescriptorAUserDescriptor() {
		if (getSelectedDescriptor() != null) {
			if (getSelectedAgent() == null) {
				log.error("Error determining if the currently selected descriptor is a " +
						"modified user descriptor. While there is a selected " +
						"descriptor, the controller does not know the " +
						"descriptors computer");
				return false;

			} else {
				return getSelectedAgent().isDescriptorAUserDescriptorByMountpoint(getSelectedDescriptor());
			}
		}

		return false;
	}

	public boolean isSelectedDescriptorASystemDescriptor() {
		if (getSelectedDescriptor() != null) {
			if (getSelectedAgent() == null) {
				log.error("Error determining if the currently selected descriptor is a system " +
						"descriptor. While there is a selected " +
						"descriptor, the controller does not know the " +
						"descriptors computer");
				return false;

			} else {
				return getSelectedAgent().isSelectedDescriptorASystemDescriptor(getSelectedDescriptor());
			}
		}

		return false;
	}

	public void testAgentOrDescriptorBeingEdited(boolean testDescriptor) {
		if (testDescriptor) {
			DeviceDescriptor descriptor = getSelectedDescriptor();
			// A null descriptor returns CANCEL without contacting the agent; the result is not
			// used here.
			testDescriptor(descriptor);

		} else {
			try {
				Agent agent = getSelectedAgent();
				// Tests the agent's current mount commands. A TestException is passed on as is,
				// and anything else is wrapped, so the view always receives a TestException.
				objectFactory.getRemoteObjectLocator().getRemoteAgent(agent).testMountpoints(agent.getMountableCommands());
				view.testedOK();

			} catch (TestException e) {
				view.agentInError(e);

			} catch (Exception e) {
				view.agentInError(new TestException("There was an error while attempting to test settings", e));
			}
		}
	}

	public int testDescriptor(DeviceDescriptor descriptor) {
		// OK only when the remote test does not throw. On failure, the view's descriptorInError
		// supplies the result.
		int result = Window.CANCEL;

		if (descriptor == null) {
			return Window.CANCEL;
		}

		try {
			Agent agent = getSelectedAgent();

			// execute with the currently selected descriptor
			objectFactory.getRemoteObjectLocator().getRemoteAgent(agent).testDescriptor(descriptor);

			result = Window.OK;

			view.testedOK();

		} catch (TestException e) {
			result = view.descriptorInError(e);

		} catch (Exception e) {
			result = view.descriptorInError(new TestException("There was an error while attempting to test the device", e));
		}

		return result;
	}

	public void discoverCommandsForSelectedAgent() {
		Agent agent = getSelectedAgent();
		try {
			// The discovered commands replace the agent's set in memory only; they are not
			// persisted until the agent is saved.
			RemovableOperationsCommands newCommands = objectFactory.getRemoteObjectLocator().getRemoteAgent(agent)
					.discoverMountCommands();
			getSelectedAgent().setMountableCommands(newCommands);
			view.update();

		} catch (Exception e) {
			view.agentInError(new TestException("An error occurred while attempting to discover the commands", e));
		}
	}

	public boolean isDescriptorBeingEditedOK() {
		DeviceDescriptor descriptor = getSelectedDescriptor();
		Agent agent = getSelectedAgent();
		try {
			// Any exception, including one from a null descriptor or agent, counts as not OK, and
			// nothing is shown to the user.
			objectFactory.getRemoteObjectLocator().getRemoteAgent(agent).testDescriptor(descriptor);
			return true;// OK

		} catch (Exception e) {
			return false;
		}
	}
}
