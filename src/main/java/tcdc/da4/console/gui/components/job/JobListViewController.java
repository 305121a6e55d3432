package tcdc.da4.console.gui.components.job;

import org.apache.log4j.Logger;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.TableItem;

import tcdc.da4.beans.job.Job;
import tcdc.da4.console.model.JobEditingModel;
import tcdc.da4.console.model.server.BackupSystem;
import tcdc.da4.event.JobEvent;
import tcdc.da4.util.Observer;
import tcdc.da4.util.Subject;

/**
 * Controls the job list, passing selected jobs to the job editing model.
 */
public class JobListViewController implements Observer, SelectionListener {
	private static final Logger log = Logger.getLogger(JobListViewController.class);

	/**
	 * The view being controlled
	 */
	private JobListView view;

	/**
	 * The model of the system which this controller controls
	 */
	private JobEditingModel model;

	/**
	 * The ID of the last job that was selected, used by
	 * reselectCurrentlySelectedThing()
	 */
	private long previousSelectedJobId;

	private final BackupSystem backupSystem;

	/**
	 * Constructs a new controller to manage the given JobListView and
	 * job editing model
	 */
	public JobListViewController(JobListView view, BackupSystem backupSystem, JobEditingModel model) {
		this.view = view;
		this.backupSystem = backupSystem;
		this.model = model;
		backupSystem.addObserver(this);
		// Table selections are pushed into the editing model as they happen.
		view.getTable().addSelectionListener(this);
	}

	public void dispose() {
		if (backupSystem != null) backupSystem.removeObserver(this);

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see tcdc.da4.util.Observer#subjectNotification(tcdc.da4.util.Subject,
	 *      java.lang.Object)
	 */
	public void subjectNotification(Subject subject, Object data) {
		if (data instanceof JobEvent) {
			JobEvent event = (JobEvent) data;
			switch (event.getContext()) {
				case 8 : {
					// restore the previous selection in the table
					reselectCurrentlySelectedThing();
					break;
				}
				default : {
					break;
				}
			}

		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	public void widgetDefaultSelected(SelectionEvent e) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	public void widgetSelected(SelectionEvent e) {
		if (e.item instanceof TableItem) {

			TableItem item = (TableItem) e.item;

			// Every table item's data must be a Job.
			Job selectedItem = (Job) item.getData();

			// The model may refuse the change, for example when the user keeps unsaved edits; the
			// table selection is then put back.
			e.doit = updateModel(selectedItem);

			if (!e.doit) {
				revertToPreviousSelection();
			} else {
				previousSelectedJobId = selectedItem.getId();
			}
		}
	}

	private void revertToPreviousSelection() {
		// Every selected row is cleared first so only the previous job ends up selected.
		for (int i = 0; i < view.getTable().getSelectionIndices().length; i++) {
			int index = view.getTable().getSelectionIndices()[i];
			view.getTable().deselect(index);
		}
		reselectCurrentlySelectedThing();
	}

	/**
	 * Re selects the previously selected item from the list.
	 */
	private void reselectCurrentlySelectedThing() {
		// Rows are matched by job id, so a row holding a different Job object with the same id
		// still matches; with no match nothing is selected.
		table : for (int i = 0; i < view.getTable().getItems().length; i++) {
			TableItem item = view.getTable().getItems()[i];
			Job job = (Job)item.getData();
			
			if (job.getId()==previousSelectedJobId){
				view.getTable().select(i);
				break table;
			}
		}
	}

	/**
	 * @param selectedItem
	 * @return true if the itemEditor is ok to change
	 */
	protected boolean updateModel(Job selectedItem) {
		try {
			return model.editJob(selectedItem);
		} catch (CloneNotSupportedException e) {
			log.error("Unable to clone the job for editing", e);
			return false;
		}
	}
}
