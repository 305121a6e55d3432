/*
 * Deletes the jobs selected in a viewer from the server-side backup system, after the user
 * confirms. It starts disabled and is enabled from the selection state each time the selection
 * changes. Errors during deletion are shown in a dialog instead of being thrown.
 */
package tcdc.da4.console.gui.components.job.actions;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.widgets.Composite;

import tcdc.da4.beans.job.Job;
import tcdc.da4.console.gui.IconConstants;
import tcdc.da4.console.gui.components.actions.AbstractAction;
import tcdc.da4.console.gui.dialogs.ISWTDialogs;
import tcdc.da4.console.gui.dialogs.SWTDialogs;
import tcdc.da4.server.interfaces.BackupSystem;

public class DeleteJobAction extends AbstractAction {

    private BackupSystem model;

    /**
     * This is replaced on every selection change and is null until the first change arrives.
     */
    private List<Job> selectedJobs;

    public DeleteJobAction(BackupSystem model, Composite view, ISelectionProvider selectionProvider) {
        super("&Delete job", IconConstants.getIcon(IconConstants.JOB_DELETE_ICON), view,
                selectionProvider);
        setToolTipText("Delete the selected backup job");
        this.model = model;
        setEnabled(false);
    }

    /**
     * @see org.eclipse.jface.viewers.ISelectionChangedListener#selectionChanged(org.eclipse.jface.viewers.SelectionChangedEvent)
     */
    public void selectionChanged(SelectionChangedEvent event) {
        IStructuredSelection selection = (IStructuredSelection) event.getSelection();
        hasSelection = !selection.isEmpty();
        // Copying into a new list detaches the stored jobs from the selection object; the raw list
        // is assumed to hold Job instances.
        selectedJobs = new ArrayList<Job>(selection.toList());
        setEnabledFromState();
    }

    /**
     * @see org.eclipse.jface.action.Action#run()
     */
    @Override
    public void run() {
        // Confirm the action with the user
        int answer = SWTDialogs.getInstance().question("Please confirm the action",
                "Are you sure you wish to delete the selected jobs?", ISWTDialogs.YES_NO,
                1);
        // Only answer 0, the first button, goes ahead with deletion.
        if (answer == 0) {
            try {
                model.deleteJobs(selectedJobs);
            } catch (Exception e) {
                SWTDialogs.getInstance().showError("Error deleting job",
                        "Unable to delete the selected jobs from the backup server", e);
            }
        }
    }

}
