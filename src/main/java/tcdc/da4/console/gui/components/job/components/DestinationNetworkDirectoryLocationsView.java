/*
 * List of a job's destination locations, reusing the rule list view with its own heading, content
 * provider and controller.
 */
package tcdc.da4.console.gui.components.job.components;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.swt.widgets.Composite;

import tcdc.da4.console.model.JobEditingModel;

public class DestinationNetworkDirectoryLocationsView extends SingleDirectoryRuleTreeView
{
    public DestinationNetworkDirectoryLocationsView(Composite parent, JobEditingModel model)
    {
        super(parent, model, "Destination locations:");
    }

    protected IStructuredContentProvider getListContentProvider(JobEditingModel model)
    {
        return new DestinationNDLProvider(model);
    }

    protected void createController(JobEditingModel model)
    {
        // The controller is not stored; it stays reachable through the selection listener it
        // registers on this view's list.
        new DestinationNetworkDirectoryLocationController(this, model);
    }
}
