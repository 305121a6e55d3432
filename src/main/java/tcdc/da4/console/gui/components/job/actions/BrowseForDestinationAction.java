/*
 * Browses for a destination instead of a source, reusing the parent's dialog flow and swapping
 * only the model update. The chosen location replaces the destination currently selected in the
 * view, and the new one is then selected.
 */
package tcdc.da4.console.gui.components.job.actions;

import tcdc.da4.beans.rules.MutableURI;
import tcdc.da4.console.IObjectFactory;
import tcdc.da4.console.gui.components.job.components.URLLocationController;
import tcdc.da4.console.gui.components.job.components.URLLocationView;
import tcdc.da4.console.model.server.BackupSystem;

public class BrowseForDestinationAction extends BrowseForSourceAction {

    public BrowseForDestinationAction(URLLocationView view, IObjectFactory objectFactory,
            BackupSystem system) {
        super(view, objectFactory, system);
    }

    @Override
    protected void updatePath(MutableURI dir) {
        URLLocationController controller = view.getController();
        MutableURI oldpath = controller.getSelectedPath();
        // With no destination selected, the browsed location is dropped and the model is not
        // changed.
        if (oldpath != null) {
            system.getJobEditingModel().replaceDestination(oldpath, dir);
            view.getController().select(dir);
        }

    }

}
