/*
 * Lower pane of the job view: a labelled panel whose body stacks a hint label over a four-tab job
 * editor, with save and delete buttons pinned to the bottom right. It observes the backup system,
 * the job editing model and that model's validator. Job selection is handed to a
 * JobDetailViewController created in the constructor, which calls back showJobForEditing and
 * throwAwayChanges. Notifications switch tabs or hide the editor by event context, push the
 * validator's first reason to the application status line, and retitle the heading by whether a
 * job is being edited. Disposal undoes each registration.
 */
package tcdc.da4.console.gui.components.job;

import common.presentation.PresentationFactory;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

import tcdc.da4.beans.job.Job;
import tcdc.da4.console.IObjectFactory;
import tcdc.da4.console.gui.Main;
import tcdc.da4.console.gui.components.ButtonPanel;
import tcdc.da4.console.gui.components.LabelledComposite;
import tcdc.da4.console.gui.components.job.actions.DeleteJobAction;
import tcdc.da4.console.gui.components.job.actions.SaveJobAction;
import tcdc.da4.console.gui.components.job.panels.GeneralPanel;
import tcdc.da4.console.gui.components.job.panels.WhatPanel;
import tcdc.da4.console.gui.components.job.panels.WhenPanel;
import tcdc.da4.console.gui.components.job.panels.WherePanel;
import tcdc.da4.console.gui.dialogs.SWTDialogs;
import tcdc.da4.console.gui.valid.Validator;
import tcdc.da4.console.model.JobEditingModel;
import tcdc.da4.console.model.PlasticineOutlookData;
import tcdc.da4.console.model.server.BackupSystem;
import tcdc.da4.event.JobEvent;
import tcdc.da4.util.Observer;
import tcdc.da4.util.Subject;

/**
 * Shows the details of the job being edited, split over several tabs.
 */
public class JobDetailView extends LabelledComposite implements Observer, DisposeListener {

	
	  
	/**
	 * Heading prefix used when a job is shown but not being edited; EDITING_FOR_JOB replaces it
	 * while an edit is in progress.
	 */
	private static final String DETAILS_FOR_JOB = "Details for ";
	private static final String EDITING_FOR_JOB = "Editing ";

	private JobDetailViewController controller;

	
	private StackLayout stackLayout;

	private CLabel editSomethingLabel;

	private TabFolder jobOptions;

	private Composite stack;

	private IObjectFactory objectFactory;

	private BackupSystem system;

    private final JobView view;

	/**
	 * Registers on the backup system, its job editing model and that model's validator;
	 * widgetDisposed removes all three registrations, and the controller's.
	 */
	public JobDetailView(Composite parent, PlasticineOutlookData barModel, IObjectFactory objectFactory,BackupSystem system,JobView view) {
		super(parent, 0, DETAILS_FOR_JOB);
		this.objectFactory = objectFactory;
		this.system = system;
        this.view = view;
		// Built through the overridable createController, before this view registers as an
		// observer or builds its contents.
		this.controller = createController(barModel, system.getJobEditingModel());
		// Each of these three registrations is matched by a removal in widgetDisposed; without
		// that, the disposed view would keep receiving notifications for widgets that no longer
		// exist.
		system.addObserver(this);
		system.getJobEditingModel().addObserver(this);
		system.getJobEditingModel().getEditingValidator().addObserver(this);
		initialize();
		addDisposeListener(this);

	}
    /**
     * Runs when this view is disposed, also when only its parent or shell is.
     */
    public void widgetDisposed(DisposeEvent e) {
    	// remove all the observers
		system.getJobEditingModel().getEditingValidator().removeObserver(this);
		system.getJobEditingModel().removeObserver(this);
		system.removeObserver(this);
		// Also detaches the controller from the outlook bar data and the editing model.
		controller.dispose();
    }

	protected JobDetailViewController createController(PlasticineOutlookData barModel, JobEditingModel model) {
		return new JobDetailViewController(this, barModel, model);
	}

	public JobDetailViewController getController() {
		return controller;
	}

	/**
	 * Builds a FormLayout base holding the stack and the button panel. The stack's bottom is
	 * attached to the buttons, so it takes all the height the buttons leave.
	 */
	protected Control createContents(Composite parent) {

		Composite base = new Composite(parent, SWT.NONE);
		FormLayout layout = new FormLayout();
		layout.marginHeight=0;
		layout.marginWidth=0;
		base.setLayout(layout);

		this.stack = new Composite(base, SWT.NONE);
		stackLayout = new StackLayout();
		stack.setLayout(stackLayout);

		editSomethingLabel = new CLabel(stack, SWT.CENTER);
		editSomethingLabel.setText(("Click on a job in the above view to edit it"));

		// The tab folder and the hint label share the stack, and only the StackLayout's topControl
		// is visible. showJobForEditing and hideJobEditor switch between the two.
		jobOptions = new TabFolder(stack, 0);

		addTabItem("General", new GeneralPanel(jobOptions, system));
		addTabItem("What", new WhatPanel(jobOptions, objectFactory, system));
		addTabItem("When", new WhenPanel(jobOptions,system));
		addTabItem("Destination", new WherePanel(jobOptions, objectFactory, system));
		// The editor starts hidden, so the hint label shows until a job is shown for editing.
		hideJobEditor();

		ButtonPanel buttons = new ButtonPanel(base);
    
		
		// Both actions receive null here when there is no enclosing JobView or it has no list
		// view. JobView creates its list view before this detail view, so inside a JobView the
		// list's table viewer is passed.
		TableViewer tableViewer = null;
		if (view!=null){
		    JobListView jobListView = view.getJobListView();
			if (jobListView!=null){
		        tableViewer = jobListView.getTableViewer();
		    }else{
                tableViewer = null;
            }
		}
		buttons.addButton(new SaveJobAction(stack, system.getJobEditingModel(),tableViewer));
		buttons.addButton(new DeleteJobAction(system,view,tableViewer));

		FormData formData;

		// layout the stack above the buttons
		formData = new FormData();
		formData.left = new FormAttachment(0, 0);
		formData.top = new FormAttachment(0, 0);
		formData.right = new FormAttachment(100, 0);
		formData.bottom = new FormAttachment(buttons,0);
		stack.setLayoutData(formData);
		
		formData = new FormData();
		// Only the right and bottom edges are attached, so the buttons keep their preferred size
		// in the bottom-right corner.
		formData.right = new FormAttachment(100, 0);
		formData.bottom = new FormAttachment(100, 0);
		buttons.setLayoutData(formData);

		
		return base;

	}

	/**
	 * @see tcdc.da4.console.gui.components.LabelledComposite#getContentBackground()
	 */
	protected Color getContentBackground() {
		// The background is the system colour named by the current presentation, looked up on this
		// shell's display.
		return getShell().getDisplay().getSystemColor(PresentationFactory.getPresentation().getWidgetBackground());
	}

	private void addTabItem(String tabText, Control control) {
		TabItem item = new TabItem(jobOptions, 0xffffffff);
		item.setText(tabText);
		item.setControl(control);
	}

	/**
	 * Uses the plain "Details for" prefix; subjectNotification switches it to "Editing" on a
	 * validator notification while the model reports an edit in progress.
	 */
	protected void showJobForEditing(Job newJob) {
		setHeadingText(DETAILS_FOR_JOB + newJob.getJobName());
		this.stackLayout.topControl = this.jobOptions;
		
		// layout(true) makes the stack re-read topControl; without it the previously shown control
		// would stay on top.
		this.stack.layout(true);
	}

	protected void hideJobEditor() {
		this.stackLayout.topControl = editSomethingLabel;
		setHeadingText("Job detail itemEditor (nothing selected)");
		this.stack.layout(true);
	}
	/**
	 * @return true if the user chose to continue and lose the changes
	 */
	boolean throwAwayChanges() {
		// Option index 0 is "Continue", so the method returns true only when the user picks it;
		// any other result keeps the changes.
		int result = SWTDialogs.getInstance().question("Selected job has been modified","The job you are editing has been modified. Are you sure you wish to continue? Doing so will loose any changes you have made to this job.",new String[]{"Continue","No, Don't loose the changes"},0);
		return result==0;
	}
    /* (non-Javadoc)
     * @see tcdc.da4.util.Observer#subjectNotification(tcdc.da4.util.Subject, java.lang.Object)
     */
    public void subjectNotification(Subject subject, Object data) {
        if (data instanceof JobEvent){
            JobEvent jobEvent = (JobEvent) data;
            // Context 1 resets the editor to the first (General) tab, and context 2 hides the
            // editor; other contexts change nothing here. JobDetailViewController also treats
            // context 1 as a job to show.
            switch (jobEvent.getContext()){
                case 1:{
                    this.jobOptions.setSelection(0);
                    break;
                }
                case 2:{
                    hideJobEditor();
                }
            }
        } 
        // Only validator notifications update the status line and heading. An invalid edit shows
        // its first reason, and a valid one clears the status.
        if (subject instanceof Validator){
            Validator validator = (Validator) subject;
            if (!validator.isValid()){
                
                String reason = validator.getFirstReason();
                Main.application.setStatus(reason);
                
            }else{
                Main.application.setStatus("");
            }
        JobEditingModel jobEditingModel = system.getJobEditingModel();
        Job job = jobEditingModel.getJobBeingEdited();
            // The model's edit state picks the prefix. So after each validation a job named
            // Nightly is headed "Editing Nightly" rather than "Details for Nightly".
            if (jobEditingModel.isJobBeingEdited()){
                setHeadingText(EDITING_FOR_JOB + job.getJobName());
            }else{
                setHeadingText(DETAILS_FOR_JOB + job.getJobName());
            }
        }
       
    }
}
