/*
 * URL location view for a destination directory, whose browse action is the destination-specific
 * one.
 */
package tcdc.da4.console.gui.components.job.components;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.widgets.Composite;

import tcdc.da4.console.IObjectFactory;
import tcdc.da4.console.gui.components.job.actions.BrowseForDestinationAction;
import tcdc.da4.console.model.server.BackupSystem;

public class DestinationNetworkDirectoryLocationView extends URLLocationView
{
    public DestinationNetworkDirectoryLocationView(ISelectionProvider provider, Composite parent, IObjectFactory factory, BackupSystem system)
    {
        super(provider, parent, factory, system);
    }
    
    /**
     * Overrides the base view's action hook, giving the destination browse action this view, the
     * factory and the backup system.
     */
    protected IAction getAction(IObjectFactory factory, BackupSystem system)
    {
        return new BrowseForDestinationAction(this, factory, system);
    }

    /**
     * Makes the controller that the base view holds in its inherited field reachable from outside,
     * typed as URLLocationController.
     */
    public URLLocationController getController()
    {
        return controller;
    }
}
