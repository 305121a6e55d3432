package tcdc.da4.console.gui.components.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;

import tcdc.da4.beans.job.Job;
import tcdc.da4.console.gui.dialogs.ISWTDialogs;
import tcdc.da4.console.gui.dialogs.SWTDialogs;
import tcdc.da4.console.model.JobEditingModel;
import tcdc.da4.console.model.server.BackupSystem;

/**
 * Base class for any actions that quit/exit the application.
 * 
 */
public abstract class EditingAwareAction extends Action implements IAction {
	
	private BackupSystem system;

	public EditingAwareAction(String name, BackupSystem system) {
		super(name);
		this.system = system;
	}
	
	/**
	 * Call this method before quitting the application, the user is asked
	 * to confirm when a job that is being edited has unsaved changes.
	 * 
	 * @return true if the application can quit safely
	 */
	public boolean canClose()
	{
		// The question is asked only while a job is being edited. Otherwise closing is always
		// allowed.
		JobEditingModel editorModel = system.getJobEditingModel();
		if (editorModel.isJobBeingEdited()) {
			Job job = editorModel.getJobBeingEdited();

			// Only a return of 1 keeps the application open. Any other button value lets it close.
			final int button = SWTDialogs.getInstance().question("Are you sure?",
					"You have unsaved changes for the job named '" + job.getJobName()
							+ "', are you sure you wish to quit?", ISWTDialogs.YES_NO, 1);

			// 1 is the "No" button
			if (button == 1)
				return false;
			else
				return true;
		} else {
			return true;
		}
	}
}
