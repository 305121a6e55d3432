/*
 * Runs every Job in the latest selection of its selection provider on the backup system, with one
 * call per job.
 */
package tcdc.da4.console.gui.components.overview;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;

import tcdc.da4.beans.job.Job;
import tcdc.da4.console.gui.IconConstants;
import tcdc.da4.console.gui.components.actions.AbstractAction;
import tcdc.da4.console.gui.dialogs.SWTDialogs;
import tcdc.da4.console.model.server.BackupSystem;

/**
 * This action will ask the backup system to run the selected jobs now.
 */
public class RunJobNowAction extends AbstractAction {
    private List selectedJobs;
    private BackupSystem system;

    public RunJobNowAction(ISelectionProvider provider, BackupSystem system) {
        super("&Run now", IconConstants.getIcon(IconConstants.RUN_NOW), provider);
        this.system = system;
        setToolTipText("Run the selected job now");
    }

    /**
     * Keeps the selection as a list; the cast assumes the provider yields a StructuredSelection.
     */
    public void selectionChanged(SelectionChangedEvent event) {
        super.selectionChanged(event);
        StructuredSelection selection = (StructuredSelection) event.getSelection();
        selectedJobs = selection.toList();
    }

    /**
     * Does nothing before the first selection change. Elements that are not Jobs are skipped. A
     * failure for one job shows an error dialog and the loop moves on, so with two selected jobs
     * where the first fails, the second still starts.
     */
    public void run() {
        if (selectedJobs != null) {
            for (Iterator iterator = selectedJobs.iterator(); iterator.hasNext();) {
                Object candidate = iterator.next();
                if (candidate instanceof Job) {
                    Job job = (Job) candidate;
                    try {
                        system.runJobNow(job);
                    } catch (Exception e) {
                        SWTDialogs.getInstance().showError("Error running job", "Unable to run job '" + job.getJobName() + "' now", e);
                    }
                }
            }
        }
    }
}
