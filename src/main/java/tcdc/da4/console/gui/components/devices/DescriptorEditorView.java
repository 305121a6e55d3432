/*
 * Builds a scrollable editor whose inner panel stacks one settings panel per descriptor kind plus
 * a mount commands editor, and shows one of them at a time. The settings panels are created once,
 * parented to the stacked panel, and found again only through its children, so no field holds
 * them. switchToEditor brings forward the first child that implements DescriptorSettings and
 * accepts the descriptor, or the mount commands editor when the descriptor is null. update
 * refreshes every such settings child and the mount commands editor without changing which one is
 * shown.
 */
package tcdc.da4.console.gui.components.devices;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import tcdc.common.beans.descriptor.DeviceDescriptor;
import tcdc.da4.console.IObjectFactory;
import tcdc.da4.console.gui.SWTUtils;
import tcdc.da4.console.gui.controls.ControlFactoryException;
import tcdc.da4.server.interfaces.RemoteObjectLocator;

public class DescriptorEditorView extends ScrolledComposite {

	private static final Logger log = Logger.getLogger( DescriptorEditorView.class );

	/**
	 * Composite holding the descriptor editors
	 */
	private Composite deviceEditor;

	/**
	 * Panel to stack mount descriptor editors
	 */
	private Composite devicesPanel;

	/**
	 * mount commands editor
	 */
	private MountCommandsEditor mountCommandsEditor;
	
	/**
	 * An object factory
	 */
	private final IObjectFactory objectFactory;

	/**
	 * A devices controller
	 */
	private final DevicesController controller;
	
	/**
	 * Access to remote objects
	 */
	private final RemoteObjectLocator remoteObjectLocator;

	/**
	 * A source of descriptor information
	 */
	private final DescriptorSource descriptorSource;

	/**
	 * Constructor
	 */
	public DescriptorEditorView( Composite parent, IObjectFactory objectFactory, DevicesController controller,
									RemoteObjectLocator remoteObjectLocator, DescriptorSource descriptorSource ) {

		super(parent, SWT.H_SCROLL | SWT.V_SCROLL );

		this.objectFactory = objectFactory;
		this.controller = controller;
		this.remoteObjectLocator = remoteObjectLocator;
		this.descriptorSource = descriptorSource;

		setLayout(new FormLayout());

		deviceEditor = new Composite(this, SWT.NONE);

		GridLayout gridLayout = new GridLayout();
		deviceEditor.setLayout(gridLayout);

		devicesPanel = new Composite(deviceEditor, SWT.NONE);
		
		StackLayout stackLayout = new StackLayout();
		devicesPanel.setLayout(stackLayout);
		
		GridData devicesPanelGridData = new GridData(GridData.FILL_BOTH);
		devicesPanel.setLayoutData(devicesPanelGridData);

		mountCommandsEditor = new MountCommandsEditor(devicesPanel, objectFactory, controller);

		setContent(deviceEditor);
		
		setExpandHorizontal( true );
		setExpandVertical( true );
		// Starts the scroll minimum from the content's size at 128 by 128 hints; switchToEditor
		// replaces it with the natural size once a panel is shown.
		setMinSize( deviceEditor.computeSize( 128, 128 ) );
		
		getDevicesStackLayout().topControl = mountCommandsEditor;
		// The mount commands editor is shown first but disabled, so nothing can be edited until
		// switchToEditor enables a panel.
		SWTUtils.setEnabledForAllChildren( (Composite)getDevicesStackLayout().topControl, false );
		
		createDescriptorPanels();
	}
	
	public void createDescriptorPanels(){
		// create basic descriptor settings
		try{
			// The panels only need devicesPanel as their parent to join the stack; update and
			// switchToEditor reach them through getChildren.
			new StandardDescriptorSettings(descriptorSource, devicesPanel, objectFactory, SWT.NONE);
			
			// create CDROM settings
			CDROMDescriptorSettings cdromSettings = new CDROMDescriptorSettings(controller, devicesPanel, objectFactory, SWT.NONE );
	
			// delegate maintenance of the CDROM controls to a controller
			new CDROMDescriptorSettingsController( this.descriptorSource, this.remoteObjectLocator, 
					cdromSettings );
			
			//create descriptorsettings for CIFS & FTP
			new CIFSDescriptorSettings(descriptorSource, devicesPanel, SWT.NONE);
			new FTPDescriptorSettings(descriptorSource, devicesPanel, SWT.NONE);
			

		}catch(ControlFactoryException cfe){
			// A failure here leaves only the panels built before it, so switchToEditor may find no
			// match for some descriptor kinds and then keeps the current top control.
			log.error("Error constructing settings controls", cfe);
		}
	}

	/**
	 * update the view
	 */
	public void update() {
		
		//---- update controls in devicesPanel (descriptor settings) ----//
		Control[] children = devicesPanel.getChildren();
		for( int index = 0; index < children.length; index++ ) {
			Control control = children[index];
			// Children that do not implement DescriptorSettings are skipped here.
			if( control instanceof DescriptorSettings ) {
				DescriptorSettings settingsPanel = (DescriptorSettings)control;
				settingsPanel.updateView();
			}
		}
		
		//---- update mountCommandsEditor ----//
		mountCommandsEditor.updateView();
		
		//---- update DescriptorEditorView ----//
		super.update();
	}

	/**
	 * Switch to editing of the given descriptor
	 * 
	 * @param descriptor
	 *            the descriptor to edit
	 */
	public void switchToEditor(DeviceDescriptor descriptor) {

		if (descriptor != null) {// we have something, CDROM, FTP, CIFS etc...
			Control[] children = devicesPanel.getChildren();
			for( int index = 0; index < children.length; index++ ) {
				Control control = children[index];
				if( control instanceof DescriptorSettings ) {
					DescriptorSettings settingsPanel = (DescriptorSettings)control;
					if( settingsPanel.canEditDescriptor( descriptor ) ) {
						// The first accepting panel wins and the loop stops, so creation order
						// decides when two panels accept the same descriptor.
						getDevicesStackLayout().topControl = control;
						SWTUtils.setEnabledForAllChildren( (Composite)control, true );
						
						settingsPanel.updateView();
						devicesPanel.layout();
						break;
					}
				}
			}

		} else {// show the usual computer MountCommands Editor
			// The editor is refreshed before it is shown so the newly visible controls hold
			// current values.
			mountCommandsEditor.updateView();
			getDevicesStackLayout().topControl = mountCommandsEditor;
			SWTUtils.setEnabledForAllChildren(mountCommandsEditor, true);
			devicesPanel.layout();
		}

		// The shown panel can differ in size, so the scroll minimum is recomputed; otherwise
		// scroll bars keep the previous panel's extent.
		this.setMinSize( getDeviceEditor().computeSize( SWT.DEFAULT, SWT.DEFAULT ) );
		getDeviceEditor().layout();
	}

	private StackLayout getDevicesStackLayout() {
		// The cast holds only because the constructor gave devicesPanel a StackLayout; setting
		// another layout would make this throw.
		return (StackLayout)devicesPanel.getLayout();
	}

	public Composite getDeviceEditor() {
		return deviceEditor;
	}
}
