/*
 * Builds four job actions (add, save, delete and run now) and registers them with the application
 * under a Jobs menu and on the toolbar. Construction only records the view, the outlook data and
 * the backup system's job editing model. intiailize must be called later, once the view's job list
 * exists, because three of the actions are given that list's table viewer. Until then the action
 * fields are null.
 */
package tcdc.da4.console.gui.components.job;

import org.eclipse.jface.action.IAction;

import tcdc.da4.console.actions.ActionManagedApplication;
import tcdc.da4.console.actions.ActionPath;
import tcdc.da4.console.actions.MenuPath;
import tcdc.da4.console.actions.SimpleActionProvider;
import tcdc.da4.console.gui.Main;
import tcdc.da4.console.gui.components.job.actions.AddJobAction;
import tcdc.da4.console.gui.components.job.actions.DeleteJobAction;
import tcdc.da4.console.gui.components.job.actions.SaveJobAction;
import tcdc.da4.console.gui.components.overview.RunJobNowAction;
import tcdc.da4.console.model.JobEditingModel;
import tcdc.da4.console.model.PlasticineOutlookData;
import tcdc.da4.console.model.server.BackupSystem;

/**
 * Creates the job actions and registers them in the menu and toolbar.
 */
public class JobViewController {

	/**
	 * Collects each menu and toolbar entry added in intiailize and is handed to the application in
	 * one manage call.
	 */
	private SimpleActionProvider actionProvider = new SimpleActionProvider("Job", 20);

	private JobEditingModel model;

	private JobView view;

	/**
	 * These action fields are package-private so JobView can place them on the list's toolbar;
	 * they are null until intiailize runs.
	 */
	IAction saveJobAction;

	IAction deleteJobAction;

	IAction addJobAction;

	IAction runJobAction;

	private BackupSystem system;

    private final PlasticineOutlookData outlookModel;

    public JobViewController(JobView view,BackupSystem system, PlasticineOutlookData outlookModel) {
		this.view = view;
		this.outlookModel = outlookModel;
		this.model = system.getJobEditingModel();
		this.system = system;
	}

	public void intiailize() {
		this.addJobAction = new AddJobAction(model,outlookModel);
		this.saveJobAction = new SaveJobAction(view, model, view.getJobListView().getTableViewer());
		this.deleteJobAction = new DeleteJobAction(system,view,view.getJobListView().getTableViewer());
		this.runJobAction = new RunJobNowAction(view.getJobListView().getTableViewer(),system);

		MenuPath editMenu = new MenuPath("&Jobs", 20);

		// Menu order is add, save, delete, run; the toolbar order below differs, putting delete
		// before save.
		this.actionProvider.addActionToMenu(editMenu.action(this.addJobAction));
		this.actionProvider.addActionToMenu(editMenu.action(this.saveJobAction));
		this.actionProvider.addActionToMenu(editMenu.action(this.deleteJobAction));
		this.actionProvider.addActionToMenu(editMenu.action(this.runJobAction));


		this.actionProvider.addActionToToolbar(new ActionPath(this.addJobAction, 20));
		this.actionProvider.addActionToToolbar(new ActionPath(this.deleteJobAction, 20));
		this.actionProvider.addActionToToolbar(new ActionPath(this.saveJobAction, 20));
		this.actionProvider.addActionToToolbar(new ActionPath(this.runJobAction, 20));
		// The provider is given to the application only after all eight menu and toolbar entries
		// are in it.
		getApplication().manage(this.actionProvider);
	}

	protected ActionManagedApplication getApplication() {
		// Returns the static Main.application; a subclass can override this to register the
		// actions with another application.
		return Main.application;
	}

	public JobEditingModel getJobEditingModel() {
		return this.model;
	}

}
