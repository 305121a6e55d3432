/*
 * Lets the user pick a directory with the file browser and writes the choice into the job editing
 * model. run opens the browser at the path the view's controller has selected. If the dialog
 * returns 0 with a non-null URI, updateModel wraps the URI in a MutableURI and passes it to
 * updatePath. The base updatePath sets it as the directory of the selected SingleDirectoryRule.
 * Subclasses override getExistingPath or updatePath and use the shared view and system fields. The
 * constructor rejects a null object factory or system with a RuntimeException; the view is not
 * checked.
 */
package tcdc.da4.console.gui.components.job.actions;

import java.net.URI;

import org.eclipse.jface.action.Action;

import tcdc.da4.beans.rules.MutableURI;
import tcdc.da4.console.IObjectFactory;
import tcdc.da4.console.gui.components.browser.FileBrowserDialog;
import tcdc.da4.console.gui.components.job.components.URLLocationView;
import tcdc.da4.console.gui.dialogs.SWTDialogs;
import tcdc.da4.console.model.JobEditingModel;
import tcdc.da4.console.model.server.BackupSystem;

public class BrowseForSourceAction extends Action {

    private IObjectFactory objectFactory;

    protected final URLLocationView view;
    protected BackupSystem system;

    public BrowseForSourceAction(URLLocationView view, IObjectFactory objectFactory,
            BackupSystem system) {
        super("&Browse ...");
        this.view = view;
        if (objectFactory == null) {
            throw new RuntimeException("Unable to create the browse button, the objectfactory is null");
        }
        this.objectFactory = objectFactory;
        this.system = system;
        if (this.system == null) {
            throw new RuntimeException("Unable to create the browse button, the system is null");
        }

        setToolTipText("Browse for path on any computer");

    }

    /**
     * @see org.eclipse.jface.action.Action#run()
     */
    public void run() {
        // A directory browser is fetched from the factory on each run.
        FileBrowserDialog browser = objectFactory.getDirectoryBrowser();

        // Pop up the file browser
        int retVal = browser.open(getExistingPath());
        // If the user confirmed the dialog
        if (retVal == 0) {
            URI uri = browser.getURI();
            // A confirmed dialog can still yield a null URI, and in that case nothing is updated.
            if (uri != null) {
                updateModel(uri);
            }
        }
    }

    /**
     * The controller's selected path becomes the browser's starting location; subclasses can
     * override this to start elsewhere.
     */
    protected Object getExistingPath() {
        return view.getController().getSelectedPath();
    }

    /**
     * Update the model with the chosen location
     * 
     * @param url
     */
    private void updateModel(URI url) {
        MutableURI dir = null;
        try {
            // If the MutableURI cannot be built, an error is shown, dir stays null, and it is
            // still passed to updatePath.
            dir = new MutableURI(url);
        } catch (Exception e1) {
            SWTDialogs.getInstance().showError("Error constructing url",
                    "Unable to form a URL from  " + url, e1);
        }
        updatePath(dir);
    }

    protected void updatePath(MutableURI dir) {
        JobEditingModel model = system.getJobEditingModel();
        // If no source rule is selected, the chosen path is ignored.
        if (model.getSelectedSingleDirectoryRule() != null) {
            try {
                model.getSelectedSingleDirectoryRule().setDirectory(dir.toURI());
                // The rule is changed in place, so the model is told to notify its editor
                // observers, letting views such as the save action refresh.
                model.fireEditorNotification();
            } catch (Exception e) {
                // A failure from toURI or setDirectory, including a null dir, is reported here.
                SWTDialogs.getInstance().showError("Error getting the path",
                        "Unable to form a path using " + dir, e);
            }
        }
    }
}
