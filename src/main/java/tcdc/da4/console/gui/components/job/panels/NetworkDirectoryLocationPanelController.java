/*
 * Connects the location tree's selection to the panel's editor area. On construction it registers
 * itself with the panel's selection provider. On each selection change it asks the panel to show
 * the editor for the first selected element.
 */
package tcdc.da4.console.gui.components.job.panels;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;

import tcdc.da4.console.gui.valid.SimpleValidationProvider;
import tcdc.da4.console.model.JobEditingModel;

public class NetworkDirectoryLocationPanelController extends SimpleValidationProvider implements
        ISelectionChangedListener {
    protected JobEditingModel model;

    private NetworkDirectoyLocationPanel panel;

    public NetworkDirectoryLocationPanelController(NetworkDirectoyLocationPanel panel,
            JobEditingModel model) {
        super(model.getEditingValidator());
        // The panel's tree must already exist, since its selection provider is looked up here.
        panel.getSelectionProvider().addSelectionChangedListener(this);
        this.panel = panel;
        this.model = model;
    }

    /**
     * Gets called when something changed in the tree ... looks up the appropriate editor for the
     * selection and shows it.
     */

    public void selectionChanged(SelectionChangedEvent event) {
        IStructuredSelection selection = (IStructuredSelection) event.getSelection();

        if (selection != null) {
            // An empty selection yields null here, which makes the panel show its placeholder
            // label.
            panel.selectViewForTreeItem(selection.getFirstElement());
        }
    }
}
