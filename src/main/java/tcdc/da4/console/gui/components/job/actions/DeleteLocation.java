/*
 * Deletes the selected source locations, together with their rules, from the job being edited,
 * after a yes/no confirmation. The action is enabled only when the selection is non-empty and
 * starts with a SingleDirectoryRule.
 */
package tcdc.da4.console.gui.components.job.actions;

import java.util.List;

import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;

import tcdc.da4.beans.rules.SingleDirectoryRule;
import tcdc.da4.console.gui.components.actions.AbstractAction;
import tcdc.da4.console.gui.dialogs.ISWTDialogs;
import tcdc.da4.console.gui.dialogs.SWTDialogs;
import tcdc.da4.console.model.JobEditingModel;

/**
 * An action to delete the specified location from the job
 * 
 */
public class DeleteLocation extends AbstractAction {

    private JobEditingModel model;
    private List selectedLocations;

    public DeleteLocation(JobEditingModel model, ISelectionProvider view) {
        super("&Delete location", null, null, view);
        setToolTipText("Delete the selected location (and it's rules) from the job");
        this.model = model;
        setEnabled(false);
    }

    /**
     * @see tcdc.da4.console.gui.components.actions.AbstractAction#selectionChanged(org.eclipse.jface.viewers.SelectionChangedEvent)
     */
    public void selectionChanged(SelectionChangedEvent event) {
        IStructuredSelection selection = (IStructuredSelection) event.getSelection();
        hasSelection = !selection.isEmpty();
        // Only the first element is checked, and only for that exact class. A subclass instance
        // disables the action, while a selection such as [rule, other] still enables it and passes
        // the whole list on.
        hasSelection = hasSelection && selection.getFirstElement().getClass().equals(SingleDirectoryRule.class);

        // The selection's own list is stored, not a copy.
        selectedLocations = selection.toList();

        setEnabledFromState();
    }

    /**
     * @see org.eclipse.jface.action.Action#run()
     */
    @Override
    public void run() {
        // Confirm the action
        int answer = SWTDialogs.getInstance().question("Please confirm the action",
                "Are you sure you want to delete the selected rules?", ISWTDialogs.YES_NO,
                1);
        // Anything but the first button's answer (0) cancels the deletion.
        if (answer != 0) { return; }

        model.deleteSourceFromEditedJob(selectedLocations);
    }

}
