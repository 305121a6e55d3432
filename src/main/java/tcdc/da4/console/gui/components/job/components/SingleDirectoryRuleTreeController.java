/*
 * Listens to a rule list view's selection, remembers the first selected element and tells the
 * model when it is a single directory rule; its constructor also adds the add and delete buttons
 * to the view.
 */
package tcdc.da4.console.gui.components.job.components;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;

import tcdc.da4.beans.rules.SingleDirectoryRule;
import tcdc.da4.console.gui.components.job.actions.AddLocation;
import tcdc.da4.console.gui.components.job.actions.DeleteLocation;
import tcdc.da4.console.model.JobEditingModel;

public class SingleDirectoryRuleTreeController implements ISelectionChangedListener
{
    private JobEditingModel model;
    private Object selectedElement;
    
    public SingleDirectoryRuleTreeController(SingleDirectoryRuleTreeView view, JobEditingModel model)
    {
        // Checks the model before registering with the view, so a failed construction leaves no
        // listener behind.
        if(model == null) throw new RuntimeException("Unable to construct a controller, the model is null");
        view.getSelectionProvider().addSelectionChangedListener(this);
        this.model = model;
        // Runs last, and subclasses override it to install other actions; an override runs before
        // the subclass's own field initializers.
        addButtonsToView(view, model);
    }
    
    protected void addButtonsToView(SingleDirectoryRuleTreeView view, JobEditingModel model)
    {
        view.getButtonPanel().addButtons(
        		new IAction[]
         {
                new AddLocation(model, view.getSelectionProvider()),
                new DeleteLocation(model, view.getSelectionProvider()),
        });
    }
    
    public void selectionChanged(SelectionChangedEvent event)
    {
        IStructuredSelection selection = (IStructuredSelection) event.getSelection();
        // Only the first element counts; an empty selection clears the stored element but leaves
        // the model's selected rule as it was.
        if(!selection.isEmpty())
        {
            selectedElement = selection.getFirstElement();
            if(selectedElement instanceof SingleDirectoryRule)
            {
                model.setSelectedSingleDirectoryRule((SingleDirectoryRule) selectedElement);
            }
        }
        else
        {
            selectedElement = null;
        }
    }
    
    public Object getSelectedElement()
    {
        return selectedElement;
    }
}
