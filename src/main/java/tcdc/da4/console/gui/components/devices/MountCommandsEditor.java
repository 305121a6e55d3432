/*
 * Edits the mount-related commands of the agent currently selected in the DevicesController. The
 * text fields bind through AgentControlBinding, which looks up the selected agent's mountable
 * commands each time it is asked, so the values follow the controller's selection. After a
 * selection change, updateView asks the remote agent whether its native library is loaded. It then
 * shows one of two help panels, lays the editor out again and pushes the command values into the
 * controls. Each command field gets a CommandFinder button beside it, and a button panel below
 * offers discover, save and test actions on the selected agent.
 */
package tcdc.da4.console.gui.components.devices;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Text;

import tcdc.da4.agent.RemoteAgent;
import tcdc.da4.console.IObjectFactory;
import tcdc.da4.console.gui.components.ButtonPanel;
import tcdc.da4.console.gui.components.devices.actions.DiscoverCommandsAction;
import tcdc.da4.console.gui.components.devices.actions.SaveAgentAction;
import tcdc.da4.console.gui.components.devices.actions.TestAgentMountCommands;
import tcdc.da4.console.gui.controls.AbstractControlBinding;
import tcdc.da4.console.gui.controls.ControlFactory;
import tcdc.da4.console.gui.controls.ControlFactoryException;
import tcdc.da4.server.ejb.agent.Agent;

public class MountCommandsEditor extends Composite {

	private static final Logger log = Logger.getLogger(MountCommandsEditor.class);
	private DevicesController controller;
	private AgentControlBinding binding;
	/**
	 * This and haveLibsHelp are the two help panels. Each call to updateView gives one of them a
	 * real layout and collapses the other to zero size.
	 */
	private Composite noLibsHelp;
	private IObjectFactory objectFactory;
	private Composite haveLibsHelp;

	public MountCommandsEditor(Composite parent, IObjectFactory objectFactory, DevicesController controller) {
		super(parent, SWT.NONE);
		this.controller = controller;
		// The binding is created before the ControlFactory calls in this constructor because each
		// of them takes it.
		this.binding = new AgentControlBinding();
		this.objectFactory = objectFactory;
		
		GridLayout layout = new GridLayout(1, true);
		layout.marginHeight = 3;
		setLayout(layout);
		
		try {
			/* Help labels, shown depending on whether the native library is loaded */
			setupMountHelpLabels();
			
			/* All the settings for the commands */
			Group commandsGroup = new Group(this, SWT.NONE);
			commandsGroup.setText("Commands");
			// Three columns, so each command row can hold what ControlFactory creates plus the
			// finder button that modifyControlLayoutAndAddFinder adds after it in the same parent.
			commandsGroup.setLayout(new GridLayout(3, false));
			commandsGroup.setLayoutData(new GridData(GridData.FILL_BOTH));
			
			Text control = ControlFactory.getDefault().createLabelAndTextField(commandsGroup, "Mount command", binding, "mountCommand",
				"The command used to mount a device at some path on the filesystem");
			
			modifyControlLayoutAndAddFinder(commandsGroup, objectFactory, control, "mountCommand");
			
			control = ControlFactory.getDefault().createLabelAndTextField(commandsGroup, "Unmount command", binding, "unmountCommand",
				"The command used to unmount a device");
			modifyControlLayoutAndAddFinder(commandsGroup, objectFactory, control, "unmountCommand");
			
			control = ControlFactory.getDefault().createLabelAndTextField(commandsGroup, "Capacity command", binding, "capacityCommand",
				"The command that will return the capacity (in bytes) of the device");
			modifyControlLayoutAndAddFinder(commandsGroup, objectFactory, control, "capacityCommand");
			
			control = ControlFactory.getDefault().createLabelAndTextField(commandsGroup, "Free space command", binding, "freeSpaceCommand",
				"The command that returns the free space (in bytes) on the device");
			modifyControlLayoutAndAddFinder(commandsGroup, objectFactory, control, "freeSpaceCommand");
					
			/* Eject command & finder button */
			control = ControlFactory.getDefault().createLabelAndTextField(commandsGroup, "Eject command", binding, "ejectCommand",
				"The command that will attempt to eject loaded media from the device");
			modifyControlLayoutAndAddFinder(commandsGroup, objectFactory, control, "ejectCommand");
			
			control = ControlFactory.getDefault().createLabelAndTextField(commandsGroup, "Is mounted command", binding, "isMountedCommand",
				"The command that returns true/false depending on whether or not the device is already mounted");
			modifyControlLayoutAndAddFinder(commandsGroup, objectFactory, control, "isMountedCommand");
			
			/* Buttons to perform certain actions on the selected agent */

			ButtonPanel panel = new ButtonPanel(this);
			panel.addButton(new DiscoverCommandsAction(controller));
			panel.addButton(new SaveAgentAction(controller));
			panel.addButton(new TestAgentMountCommands(controller));
			panel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.HORIZONTAL_ALIGN_END));

		} catch(ControlFactoryException e) {
			// The constructor declares no checked exception, so a failure building any control is
			// rethrown unchecked, with the cause kept.
			throw new RuntimeException("Unable to create the component", e);
		}
	}
	

	private void setupMountHelpLabels() {
		noLibsHelp = new Composite(this, SWT.NONE);
		Label whyLabel = new Label(noLibsHelp, SWT.WRAP);
		String text = "You're seeing this message because plan/b cannot talk directly to "
			+ "the hardware in this computer. If you'd like "
			+"to know more, see the 'Native Library' section in the help file";
		whyLabel.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_DARK_RED));
		whyLabel.setLayoutData(new GridData(GridData.FILL_BOTH | GridData.HORIZONTAL_ALIGN_CENTER));
		
		text += "\n\nAdditional commands are required when plan/b is unable to access your "
		+ "hardware directly  - in order to load removable media, detect the amount of free space "
		+ "on a device, or eject media.\n\nCommands typically end with a {0}, which is a placeholder for the particular "
		+ "mount point in question, e.g: if you have a mount command of /usr/bin/mount {0} and the software wants to mount a cdrom device at /cdrom, then "
		+ "the backup server will make the following call /usr/bin/mount /cdrom";
		whyLabel.setText(text);

		
		/* Help shown when the native library is loaded */
		haveLibsHelp = new Composite(this, SWT.NONE);
		Label haveLibsLabel = new Label(haveLibsHelp, SWT.WRAP);
		haveLibsLabel.setText("You are not required to supply additional commands for this computer as plan/b is able to control the hardware on " +
				"the selected computer directly.");
		haveLibsLabel.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GREEN));
		haveLibsLabel.setLayoutData(new GridData(GridData.FILL_BOTH | GridData.HORIZONTAL_ALIGN_CENTER));
	}

	/**
	 * Makes the field fill its cell horizontally. It then adds a CommandFinder for the same
	 * property and binding to the same parent, so the finder's button takes the next grid cell in
	 * that row.
	 */
	private void modifyControlLayoutAndAddFinder(Composite parent, IObjectFactory objectFactory, Text control, String propertyName) {
		control.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		CommandFinder finder = new CommandFinder(objectFactory, controller, parent, propertyName, binding);
		finder.getButton().setLayoutData(new GridData(SWT.TOP, SWT.FILL, false, false));
	}

	/**
	 * Does nothing but log when no agent is selected. A ControlFactoryException while filling the
	 * controls is logged, not thrown.
	 */
	public void updateView() {
		try {
			Agent selectedAgent = controller.getSelectedAgent();
			if(selectedAgent != null) {
				// Any failure reaching the agent counts as "not loaded", so the panel explaining
				// the extra commands is shown.
				boolean nativeLibraryLoaded = isNativeLibraryLoaded(selectedAgent);
				
				if(nativeLibraryLoaded) {
					makeCompositeDisappear(noLibsHelp);
					makeCompositeAppear(haveLibsHelp);
				} else {
					makeCompositeAppear(noLibsHelp);
					makeCompositeDisappear(haveLibsHelp);
				}
				
				// Needed so the layouts and layout data just swapped by the appear and disappear
				// helpers take effect on screen.
				layout();
				
				// When the agent has no command object, filling the controls is skipped, because
				// AgentControlBinding would hand back null.
				if(controller.getSelectedAgent().getMountableCommands() != null) {
					ControlFactory.getDefault().fromObjectToView(binding);
				} else {
					log.warn("Selected selected agent "+controller.getSelectedAgent()+" has no commands to edit!");
				}
			} else {
				log.warn("No agent is yet selected, cannot update the view");
			}
		} catch (ControlFactoryException e) {
			log.error("Unable to send object values to controls", e);
		}
	}
	
	/**
	 * Undoes makeCompositeDisappear by replacing both the layout and the layout data with ones
	 * that let the panel fill its space.
	 */
	private void makeCompositeAppear(Composite composite) {
		composite.setLayout(new GridLayout(1, false));
		composite.setLayoutData(new GridData(GridData.FILL_BOTH | GridData.HORIZONTAL_ALIGN_CENTER | GridData.VERTICAL_ALIGN_BEGINNING));
	}
	

	/**
	 * Hides a panel without disposing it. The replacement layout reports a 0x0 size and shrinks
	 * the panel to 0x0, and GridData(0, 0) asks the parent grid for no width or height.
	 */
	private void makeCompositeDisappear(Composite composite) {
		composite.setLayout(new Layout() {
			protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
				return new Point(0, 0);
			}
			protected void layout(Composite composite, boolean flushCache) {
				composite.setSize(0, 0);
			}});
		composite.setLayoutData(new GridData(0, 0));
	}


	private boolean isNativeLibraryLoaded(Agent selectedAgent) {
		RemoteAgent remoteAgent = null;
		try {
			// Exceptions from the locator or from the remote call both fall into the catch below.
			remoteAgent = objectFactory.getRemoteObjectLocator().getRemoteAgent(selectedAgent);
			return remoteAgent.isNativeLibraryLoaded();
		} catch (Exception e) {
			/* cannot talk to agent - return false */
			log.debug("Unable to detect if the native library is loaded - assuming not", e);
			return false;
		}
	}


	/**
	 * Resolves the target object on every call, so it needs an agent to be selected whenever the
	 * controls read or write values.
	 */
	class AgentControlBinding extends AbstractControlBinding {
	
		public Object getObjectContainingField() {
			return MountCommandsEditor.this.controller.getSelectedAgent().getMountableCommands();
		}
		
	}

}
