package tcdc.da4.console.gui.components.devices;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import tcdc.common.beans.descriptor.DeviceDescriptor;
import tcdc.common.beans.descriptor.TestException;
import tcdc.da4.console.IObjectFactory;
import tcdc.da4.console.gui.components.ButtonPanel;
import tcdc.da4.console.gui.components.LabelledComposite;
import tcdc.da4.console.gui.components.browser.AgentAndDeviceLabelProvider;
import tcdc.da4.console.gui.components.browser.AgentAndDeviceSorter;
import tcdc.da4.console.gui.dialogs.ISWTDialogs;
import tcdc.da4.console.gui.dialogs.SWTDialogs;
import tcdc.da4.console.model.server.BackupSystem;
import tcdc.da4.event.AbstractEvent;
import tcdc.da4.server.interfaces.RemoteObjectLocator;
import tcdc.da4.util.Observer;
import tcdc.da4.util.Subject;
import tcdc.da4.util.SubjectException;

/**
 * Backup device configuration panel.
 */
public class DevicesView extends LabelledComposite implements IDevicesView, DisposeListener {

	private final static Logger log = Logger.getLogger(DevicesView.class);
	private IObjectFactory objectFactory;
	private BackupSystem system;
	private TreeViewer treeViewer;
	private DevicesController controller;
	private DevicesViewObserver devicesViewObserver;
	private DescriptorEditorView rightHandSide;
	private final RemoteObjectLocator remoteObjectLocator;
	
	/**
	 * Registers as an observer of the system before the widgets exist. A notification that arrives
	 * before the tree is built is dropped by the null check in refreshDevicesFromSystem.
	 */
	public DevicesView(Composite parent, int style, IObjectFactory objectFactory, BackupSystem systemModel, 
			RemoteObjectLocator remoteObjectLocator) {
		super(parent, style, "Devices");
		this.objectFactory = objectFactory;
		this.system = systemModel;
		this.remoteObjectLocator = remoteObjectLocator;
		
		try {
			system.addObserver(this);
		} catch (SubjectException e) {
			log.error("Unable to add self as an observer of the BackupSystem");
		}
		
		// The three fields are assigned before this call because the content-building methods read
		// objectFactory, system and remoteObjectLocator.
		initialize();
		addDisposeListener(this);
	}
	
	/**
	 * Runs when this view is disposed, also when only its parent or shell is.
	 */
	public void widgetDisposed(DisposeEvent event) {
		// The observer is detached first, so no system event can reach a tree that is being
		// disposed.
		try {
			system.removeObserver(this);
		} catch (SubjectException e) {
			log.error("Unable to remove self as an observer", e);
		}
		
		// Both are non-null only after createContents and initializeController have run.
		if(controller != null && devicesViewObserver != null) {
			controller.dispose();
			devicesViewObserver = null;
			controller = null;
		}
	}

	/**
	 * Construct the user interface components
	 * @param parent
	 * @return Control
	 */
	@Override
	protected Control createContents(Composite parent) {
		
		// Created first: both sash sides and the tree's content provider read the controller.
		controller = new DefaultDevicesController(this, objectFactory, this.system);
		
		SashForm sash = new SashForm(parent, SWT.NONE);
		
		Composite leftHandSide = setupLeftHandSide(sash);
		setupRightHandSide(sash);		
		
		// Runs after both sides exist and before the button panels ask the controller for its
		// actions.
		initializeController();
		
		ButtonPanel lhsButtonPanel = new ButtonPanel(leftHandSide);
		lhsButtonPanel.addButtons(controller.getActionsForDescriptors());
		lhsButtonPanel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		
		// The editor buttons go inside the right side's device editor, so setupRightHandSide must
		// have run.
		ButtonPanel rhsButtonPanel = new ButtonPanel(this.rightHandSide.getDeviceEditor());
		rhsButtonPanel.addButtons(controller.getActionsForEditor());
		rhsButtonPanel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		
		// SWT requires one weight per sash child, here the two sides. With a sash 1000 px wide,
		// the left side gets 400 px and the right 600 px.
		sash.setWeights(new int[] { 40, 60 });
		
		return sash;
	}


	/**
	 * Initialize the controller and observe it to keep the heading up to date.
	 */
	private void initializeController() {
		// The controller is initialised before the heading observer is attached. Notifications
		// fired during initialize therefore do not change the heading.
		controller.initialize();
		
		try {
			devicesViewObserver = new DevicesViewObserver();
			controller.addObserver(devicesViewObserver);
		} catch(SubjectException e) {
			log.error("Error attaching to observer", e);
		}
	}

	
	/**
	 * Set up the left hand side of the configuration page - where the agents
	 * and devices will be shown. 
	 * @param sash
	 * @return Composite UI component of the left hand side
	 */
	private Composite setupLeftHandSide(SashForm sash) {
		
		Composite leftHandSide = new Composite(sash, SWT.NONE);
		leftHandSide.setLayout(new GridLayout(1, false));
		
		treeViewer = new TreeViewer(leftHandSide, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL
				| SWT.BORDER);
		
		treeViewer.setContentProvider(controller.getAgentContentProvider());

		/** Label providers provide text and images for trees **/
		treeViewer.setLabelProvider(new AgentAndDeviceLabelProvider());
		treeViewer.setSorter(new AgentAndDeviceSorter());
		// Level 2 shows the top-level items with their children already expanded.
		treeViewer.setAutoExpandLevel(2);
		// Later refreshes replace this input with the system that raised the event.
		treeViewer.setInput(this.system);
		treeViewer.getTree().setLayoutData(new GridData(GridData.FILL_BOTH));

		return leftHandSide;
	}
	
	/**
	 * Set up the right hand side (where descriptors are edited)
	 * @param sash
	 * @return Composite UI component of the right hand side
	 */
	private Composite setupRightHandSide(SashForm sash) {
		rightHandSide = new DescriptorEditorView(sash, objectFactory, controller, remoteObjectLocator, controller);
		return rightHandSide;
	}

	public void switchToEditor(DeviceDescriptor descriptor) {
		rightHandSide.switchToEditor(descriptor);
	}


	public void addSelectionListener(ISelectionChangedListener listener) {
		treeViewer.addSelectionChangedListener(listener);
	}

	public void update() {
		rightHandSide.update();
	}
	
	public ISelectionProvider getSelectionProvider() {
		return treeViewer;
	}

	public DevicesController getController() {
		return this.controller;
	}
	
	public Composite getWidget() {
		return this;
	}
	
	/**
	 * Notification from a subject
	 * @param subject
	 * @param data
	 */	
	public void subjectNotification(Subject subject, Object data) {
		
		// Only BackupSystem subjects carrying an AbstractEvent are handled. Only context 1002
		// triggers a refresh; every other context is ignored.
		if((subject instanceof BackupSystem) && (data instanceof AbstractEvent)) {
			AbstractEvent event = (AbstractEvent) data;
			if(event.getContext() == 1002) {
				// The tree is refreshed from the notifying system, not from the field.
				BackupSystem systemCausingEvent = (BackupSystem) subject;
				refreshDevicesFromSystem(systemCausingEvent);
			}
		}
	}


	
	/**
	 * Make the tree viewer update from the system
	 */
	public void refreshDevices() {
		refreshDevicesFromSystem(system);
	}
	
	private void refreshDevicesFromSystem(BackupSystem systemCausingEvent) {
		// treeViewer stays null until createContents has run.
		if(treeViewer != null) {
			log.debug("Updating the tree content from the system "+systemCausingEvent);
			treeViewer.setInput(systemCausingEvent);
		}
	}
	
	/**
	 * Show the collated messages of a failed descriptor test in an error dialog.
	 * @param exception
	 * @return the index of the button the user pressed
	 */
	public int descriptorInError(TestException exception) {
		
		String message = exception.collateMessages();
		
		// The returned index follows the button array: 0 for OK, 1 for Cancel.
		int buttonIndex = SWTDialogs.getInstance().showError("Error during test", message, exception, new String[] {"OK", "Cancel"}, 1);
		return buttonIndex;
	}
	
	public void agentInError(TestException exception) {
		SWTDialogs.getInstance().showError("Error with Agent", "There was a problem with the commands", exception);
	}
	
	public void testedOK() {
		SWTDialogs.getInstance().information("Settings are OK", "The device settings were tested, and are correct", ISWTDialogs.OK, 0);
	}
	
	public boolean confirmWithUser(String title, String message) {
		// Only index 0, the first YES_NO button, counts as confirmation; any other result returns
		// false.
		return (SWTDialogs.getInstance().question(title, message, ISWTDialogs.YES_NO, 0) == 0);
	}
	
	/**
	 * Observe the Devices controller, and set the page title accordingly
	 */
	private class DevicesViewObserver implements Observer {

		/**
		 * One buffer is reused for every notification and cleared before each new heading is
		 * built.
		 */
		private StringBuffer buffer = new StringBuffer();
		
		public void subjectNotification(Subject subject, Object data) {
			// every notification, also a selection of an agent or of nothing, renews the heading
			if(subject instanceof DevicesController) {
				DevicesController controller = (DevicesController) subject;
				boolean descriptorSelected = controller.getSelectedDescriptor() != null;
				
				buffer.delete(0, buffer.length());
				if(descriptorSelected) {
					buffer.append("Editing device ");
					// The original descriptor's name takes precedence when present. For example,
					// "Editing device " plus that name.
					if(controller.getOriginalDescriptor() != null) {
						buffer.append(controller.getOriginalDescriptor().getName());
					} else {
						buffer.append(controller.getSelectedDescriptor().getName());
					}
				} else {
					buffer.append("Devices");
				}
				setHeadingText(buffer.toString()); 
			}
		}
	}

	/**
	 * Returns whatever the dialog's open() returns.
	 */
	public int editDescriptorInDialog(DeviceDescriptor descriptor) {
		DescriptorEditorDialog dialog = new DescriptorEditorDialog(getShell(), descriptor, this.objectFactory, this.controller, remoteObjectLocator);
		return dialog.open();
	}
}
