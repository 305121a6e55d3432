/*
 * Tree controller for the destination locations list that swaps in destination-specific add and
 * delete actions.
 */
package tcdc.da4.console.gui.components.job.components;

import org.eclipse.jface.action.IAction;

import tcdc.da4.console.gui.components.job.actions.AddDestinationLocation;
import tcdc.da4.console.gui.components.job.actions.DeleteDestinationLocation;
import tcdc.da4.console.model.JobEditingModel;

public class DestinationNetworkDirectoryLocationController extends SingleDirectoryRuleTreeController
{
    public DestinationNetworkDirectoryLocationController(SingleDirectoryRuleTreeView view, JobEditingModel model)
    {
        super(view, model);
    }
    
    /**
     * Called from the base constructor after the selection listener is registered; both actions
     * get the view's selection provider so they can see the list's current selection.
     */
    protected void addButtonsToView(SingleDirectoryRuleTreeView view, JobEditingModel model)
    {
        view.getButtonPanel().addButtons(
            new IAction[]
            {
                new AddDestinationLocation(model, view.getSelectionProvider()),
                new DeleteDestinationLocation(model, view.getSelectionProvider()),
           });
    }
}
