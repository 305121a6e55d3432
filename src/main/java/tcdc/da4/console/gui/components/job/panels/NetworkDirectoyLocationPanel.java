/*
 * Shows a job's source directories as a tree on the left of a split pane, with a stack of editors
 * on the right of which one is visible at a time. Editors are registered per class in editorMap.
 * When the tree selection changes, the controller calls selectViewForTreeItem, which shows the
 * editor matching the selected item's class or a placeholder label. updateView keeps the tree in
 * step with the job being edited. Subclasses can replace the tree, the location editor or its
 * registration through the protected factory methods.
 */
package tcdc.da4.console.gui.components.job.panels;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;

import tcdc.da4.beans.job.Job;
import tcdc.da4.beans.rules.SingleDirectoryRule;
import tcdc.da4.console.IObjectFactory;
import tcdc.da4.console.gui.components.job.components.SingleDirectoryRuleTreeView;
import tcdc.da4.console.gui.components.job.components.SingleDirectoryRuleView;
import tcdc.da4.console.model.JobEditingModel;
import tcdc.da4.console.model.server.BackupSystem;

/**
 * <p>
 * This is the one that does the editing of the network directory list
 * </p>
 * 
 * 
 */

public class NetworkDirectoyLocationPanel extends AbstractJobTabPanel {
    protected SingleDirectoryRuleTreeView treeView;

    private NetworkDirectoryLocationPanelController controller;

    protected IObjectFactory objectFactory;

    SashForm sash;

    public NetworkDirectoyLocationPanel(Composite parent, IObjectFactory objectFactory,
            BackupSystem system) {
        super(parent, system);

        this.objectFactory = objectFactory;

        setLayout(new FillLayout());
        // The sash places its children left to right in creation order, so the tree is created
        // before the editor container.
        sash = new SashForm(this, SWT.HORIZONTAL);
        sash.setLayout(new FillLayout());

        treeView = createTreeView(system.getJobEditingModel());

        // this will choose the control to show once the user clicks on a thing

        panelContainer = new Composite(sash, SWT.NONE);
        stackLayout = new StackLayout();
        panelContainer.setLayout(stackLayout);

        nothingSelectedLabel = new CLabel(panelContainer, SWT.CENTER);
        nothingSelectedLabel.setText("Click on an item on the left to edit it");

        // createNetworkDirLocationView reads the tree's selection provider, so it must run after
        // treeView is set.
        Composite locationEditor = createNetworkDirLocationView(system, panelContainer);

        associateLocationEditor(locationEditor);

        // The placeholder label is shown until something is selected.
        stackLayout.topControl = nothingSelectedLabel;

        // Gives the tree and the editor area equal widths.
        sash.setWeights(new int[] { 50, 50 });
    }

    protected Composite createNetworkDirLocationView(BackupSystem system, Composite container) {
        Group group = new Group(container, SWT.SHADOW_ETCHED_IN);
        group.setLayout(new FillLayout());
        group.setText("Directory location");
        new SingleDirectoryRuleView(getSelectionProvider(), group, objectFactory, system);
        return group;
    }

    protected void associateLocationEditor(Composite locationEditor) {
        // Any tree item whose class is SingleDirectoryRule or a subclass of it gets this editor.
        editorMap.put(SingleDirectoryRule.class, locationEditor);
    }

    protected SingleDirectoryRuleTreeView createTreeView(JobEditingModel model) {
        return new SingleDirectoryRuleTreeView(sash, model, "Source locations:");
    }

    protected void createController() {
        // Must run after the tree exists, since the controller registers on the tree's selection
        // provider.
        controller = new NetworkDirectoryLocationPanelController(this, system.getJobEditingModel());
    }

    public NetworkDirectoryLocationPanelController getController() {
        return controller;
    }

    /**
     * Updates the tree, if necessary
     */

    @Override
    protected void updateView(Job job) {
        // The same job instance only needs a refresh; a different one replaces the tree's input
        // and then has its first item selected.
        if (treeView.getInput() == job) {
            treeView.refresh();
        } else {
            // Cleared first: the list would keep an equal element selected without telling the
            // controllers, which then edit the previous job's copy.
            treeView.getSelectionProvider().setSelection(StructuredSelection.EMPTY);
            treeView.setInput(job);
            treeView.selectFirstItemIfNothingSelected();
        }
    }

    ISelectionProvider getSelectionProvider() {
        return treeView.getSelectionProvider();
    }

    /**
     * Finds the appropriate editor for the selected thing.
     * 
     * @param item
     *            - the selected item in the tree
     */

    public void selectViewForTreeItem(Object item) {
        if (item != null) {
            // The lookup uses the item's runtime class.
            Control control = getControlFor(item.getClass());
            if (control == null) {
                // nothing to show
                stackLayout.topControl = nothingSelectedLabel;
            } else {
                stackLayout.topControl = control;
            }
        } else {
            stackLayout.topControl = nothingSelectedLabel;
        }
        // The StackLayout swaps controls only on a new layout pass; without it the previous editor
        // would stay visible.
        panelContainer.layout(true);
    }

    private Control getControlFor(Class clazz) {
        for (Iterator iter = editorMap.keySet().iterator(); iter.hasNext();) {
            Class possibleClass = (Class) iter.next();
            // isAssignableFrom lets a registered class match its subclasses; when several keys
            // match, the first one in the HashMap's iteration order wins.
            if (possibleClass.isAssignableFrom(clazz)) {
                return (Control) editorMap.get(possibleClass);
            }
        }
        return null;
    }

    /**
     * Keys are item classes and values are editor controls, cast back to Control on lookup. Field
     * initializers run right after the superclass constructor, so this map exists before the
     * constructor body registers editors.
     */
    protected Map<Class, Object> editorMap = new HashMap<Class, Object>();

    // this will choose the control to show once the user clicks on a thing

    protected StackLayout stackLayout;

    /**
     * Top control whenever the selection is empty or the selected item has no registered editor.
     */
    protected CLabel nothingSelectedLabel;

    // the container for the editor panels

    protected Composite panelContainer;
}
