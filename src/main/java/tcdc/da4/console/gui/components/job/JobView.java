/*
 * Top-level jobs panel: a vertical SashForm with the job list above the job detail editor, split
 * 30 to 70. The constructor creates the JobViewController first and rejects one without a job
 * editing model before building the contents. In createContents the order matters. The list view
 * must exist before the detail view and before controller.intiailize, because both read its table
 * viewer to build the save, delete and run actions. Those actions are then added to the list's
 * toolbar.
 */
package tcdc.da4.console.gui.components.job;

import org.eclipse.jface.action.IAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import tcdc.common.exception.CommonClassesException;
import tcdc.da4.console.IObjectFactory;
import tcdc.da4.console.gui.components.LabelledComposite;
import tcdc.da4.console.model.PlasticineOutlookData;
import tcdc.da4.console.model.server.BackupSystem;

/**
 * A view of the jobs on a backup server: a job list above the details of the
 * selected job.
 */
public class JobView extends LabelledComposite {

	BackupSystem backupSystem;
	private PlasticineOutlookData model;

	private JobViewController controller;

	private JobListView listView;

	protected IObjectFactory objectFactory;

	
	

	/**
	 * Creates a new JobView in the given parent composite.
	 */
	public JobView(Composite parent, int style, PlasticineOutlookData model, IObjectFactory objectFactory, BackupSystem system) throws CommonClassesException {
		super(parent, style, "Jobs");
		this.objectFactory = objectFactory;

		this.backupSystem = system;
		this.model = model;
		
		// Set before initialize(), since createContents depends on the controller's editing model
		// and actions.
		setController(createJobViewController());
		if (controller.getJobEditingModel()==null){
		    throw new RuntimeException("Unable to construct the view, the controllers job editing model is null");
		}
	   
		
		initialize();
	}

	protected JobViewController createJobViewController() throws CommonClassesException {
		return new JobViewController(this,backupSystem,this.model);
	}

	private void setController(JobViewController controller) {
		this.controller = controller;
	}
	protected JobViewController getController(){
	    return controller;
	}
	protected JobListView getJobListView(){
	    return listView;
	}
	/* (non-Javadoc)
	 * @see tcdc.da4.console.gui.components.LabelledComposite#createContents(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createContents(Composite parent) {
		SashForm form = new SashForm(parent,SWT.VERTICAL);
		//split the view into two
		listView = createJobListView(form);
		
		//show the job details
		createJobDetailView(form,model);
		
		
		// Creates the job actions only now, after both views exist. Before this call the
		// controller's action fields are null, so the toolbar buttons must be added after it.
		controller.intiailize();
		
		/*
		 * add the toolbar items		
		 */
		listView.addButtons(new IAction[]{
		        getController().addJobAction,
		        getController().deleteJobAction,
		        getController().runJobAction
		});
	
		//give 30% to the listView
		form.setWeights(new int[]{30,70});
		return form;
	}

	protected JobDetailView createJobDetailView(SashForm form,PlasticineOutlookData model) {
		return new JobDetailView(form,model,objectFactory,backupSystem,this);
	}

	protected JobListView createJobListView(SashForm form) {
		
		// Passes the controller's model, taken from the same backup system the detail view
		// observes, so list selections edit the model the detail view shows.
		return new JobListView(form, backupSystem,getController().getJobEditingModel());
	}
	
}
