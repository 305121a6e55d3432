package tcdc.da4.console.gui.components.job.components;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import tcdc.da4.console.IObjectFactory;
import tcdc.da4.console.gui.components.ActionButton;
import tcdc.da4.console.gui.components.job.actions.BrowseForSourceAction;
import tcdc.da4.console.gui.controls.ControlFactory;
import tcdc.da4.console.gui.controls.ControlFactoryException;
import tcdc.da4.console.model.JobEditingModel;
import tcdc.da4.console.model.server.BackupSystem;

/**
 * Provides a generic view of a URLLocation.  A URLLocation
 * at this point is composed of the following pieces:
 * <ul>
 * 	<li> The name of the host
 *  <li> The path on the host
 * </ul>
 * This generic view provides an easy user interface for
 * providing this data for editing via components in
 * AD4.
 * 
 * <h3>Binding Requirement</h3>
 * The view provides the URLLocationController as
 * an easy access point for the bindings.
 */
public abstract class URLLocationView extends Composite
{
	
	/**
	 * Set in addComponents; it stays null if creating the controls fails.
	 */
	protected Text path;

	protected URLLocationController controller;
	private static final Logger log = Logger.getLogger(URLLocationView.class);
	
	/**
	 * The property name that corresponds to the host property.
	 */
	public static final String COMPUTER_PROPERTY = "host";
	
	/**
	 * The property name that corresponds to the path property.
	 */
	public static final String PATH_PROPERTY = "path";
	
	
	protected BackupSystem system;
	
	private IObjectFactory factory;


	
	/**
	 * Construct an interactive view to edit a URLLocation provided
	 * the component contents in a new instance of this class.
	 * 
	 * @param provider The selection provider that provides the
	 * selected item in context.
	 * @param parent The parent component this is attached to.
	 * @param factory The factory used by the browse action.
	 * @param system The system whose editing model this view provides
	 * edits for.
	 */
	public URLLocationView(
			ISelectionProvider provider,
			Composite parent,
			IObjectFactory factory,
			BackupSystem system){
		
		super(parent, SWT.NONE);
		this.factory = factory;
		this.system = system;
		
		// Three columns per row: the computer row is label, text and a spacer label, and the path
		// row is label, text and the browse button.
		setLayout(new GridLayout(3, false));
		// The controller must exist before addComponents, which binds every field through
		// controller.getBinding(). An override of createController runs before subclass field
		// initialisers.
		controller = createController(provider, system.getJobEditingModel());
		
		addComponents(provider);
		// Initialisation runs only after all controls exist, so it can work with them.
		controller.initialize();
		
	}
	
	
	/**
	 * Creates the local controller that will control this view.
	 * Subclasses may override this to provide the custom
	 * controller for their needs.
	 * 
	 * <b>controller should not be null</b> since this
	 * view is built on the assumption the controller is present.
	 * So, if this is overridden to null it will cause runtime exceptions.
	 * 
	 * @return a new instance of an URLLocationController
	 */
	protected URLLocationController createController(
			ISelectionProvider provider,
			JobEditingModel model){
		return new URLLocationController(provider, this, model);
	}
	
	
	/**
	 * Adds the components that comprise this view to the
	 * composite contained by this.
	 * 
	 * @param provider the selection provider associated with
	 * this component.
	 */
	protected void addComponents(
			ISelectionProvider provider){
		
		// A createController override that returns null fails here, before any control is built.
		if(controller == null){
			throw new RuntimeException("Unable to add the provider, the controller is null");
		}
		
		try {
			
			/** Create the hostname text box */
			Text computer = ControlFactory.getDefault().createLabelAndTextField(
					this, 
					"Computer:",  
					controller.getBinding(),
					COMPUTER_PROPERTY,
					"The hostname of the computer on which the location resides");
			// The host is shown but cannot be edited; only the path field is editable.
			computer.setEnabled(false);
			
			
			// Spacer label
			new Label(this, SWT.NONE);
			
			/** Create the path text box */
			path = ControlFactory.getDefault().createLabelAndTextField(
					this, 
					"Path:",  
					controller.getBinding(),
					PATH_PROPERTY,
					"The path on the computer");
			
		
		} catch (ControlFactoryException e) {
			// After a failure the browse button is still added, but path may be null.
			log.error("Error creating the components for the Network Directory Location View", e);
		}
		
		/** Adds the browser button to the component */
		
		new ActionButton(this, getAction(factory, system));
	}
	
	
	/**
	 * Creates the BrowseForSourceAction that is used by this URLLocationView.
	 * <p>
	 * Subclasses that provide alternate actions need to override this to
	 * produce a different action based on the browsing rationale for this
	 * component.
	 * 
	 * @param factory The factory to use for creating the object
	 * @param system The system on which operations are to be executed
	 * 
	 * @return The new instance of an action for this component.
	 */
	protected IAction getAction(IObjectFactory factory, BackupSystem system){
		// The action receives this view, so a browse result can be put into this location.
		return new BrowseForSourceAction(this, factory, system);
	}
	
	
	/**
	 * Returns the controller that controls this view
	 * @return the controller of this view
	 */
	public URLLocationController getController(){
		return controller;
	}
	
	
}
