/*
 * Deletes the destinations selected in a viewer from the job being edited, after a yes/no
 * confirmation. The action starts disabled. Each selection change records whether anything is
 * selected and rebuilds the list of items to remove. Enablement is then left to the parent's state
 * logic.
 */
package tcdc.da4.console.gui.components.job.actions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;

import tcdc.da4.beans.rules.MutableURI;
import tcdc.da4.console.gui.components.actions.AbstractAction;
import tcdc.da4.console.gui.dialogs.ISWTDialogs;
import tcdc.da4.console.gui.dialogs.SWTDialogs;
import tcdc.da4.console.model.JobEditingModel;

/**
 * An action to delete the specified location from the job
 * 
 */
public class DeleteDestinationLocation extends AbstractAction {

    private JobEditingModel model;
    /**
     * This list is reused across selection changes. It holds plain URIs for MutableURI entries and
     * any other selected objects unchanged.
     */
    private List<Object> selectedDestinations = new ArrayList<Object>();

    public DeleteDestinationLocation(JobEditingModel model, ISelectionProvider provider) {
        super("&Delete destination", null, null, provider);
        setToolTipText("Delete the seleced location  from the job's destination list");
        this.model = model;
        setEnabled(false);
    }

    /**
     * @see tcdc.da4.console.gui.components.actions.AbstractAction#selectionChanged(org.eclipse.jface.viewers.SelectionChangedEvent)
     */
    public void selectionChanged(SelectionChangedEvent event) {
        IStructuredSelection selection = (IStructuredSelection) event.getSelection();
        hasSelection = !selection.isEmpty();

        // The list is cleared first so items from an earlier selection are not removed as well.
        selectedDestinations.clear();
        Iterator iterator = selection.toList().iterator();
        while (iterator.hasNext()) {
            Object obj = iterator.next();
            if (obj instanceof MutableURI) {
                MutableURI mutableURL = (MutableURI) obj;
                // MutableURI entries are turned into URIs before they are handed to the model, so
                // the removal works on URIs rather than the wrappers.
                obj = mutableURL.toURI();
            }
            selectedDestinations.add(obj);
        }

        setEnabledFromState();
    }

    /**
     * @see org.eclipse.jface.action.Action#run()
     */
    @Override
    public void run() {
        // Confirm the action
        int answer = SWTDialogs.getInstance().question("Confirm deletion of destination",
                "Are you sure you want to delete the selected destination?",
                ISWTDialogs.YES_NO, 1);
        // Any answer other than 0 (the first button) cancels, and the model is left untouched.
        if (answer != 0) {
            return;
        }
        model.removeJobDestinations(selectedDestinations);
    }

}
