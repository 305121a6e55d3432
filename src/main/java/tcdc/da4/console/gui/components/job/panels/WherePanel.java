/*
 * The destination-side location panel. It overrides the superclass hooks to put a destination
 * locations tree on the inherited sash, to wrap a DestinationNetworkDirectoryLocationView in a
 * "Destination location" group, and to register the location editor under MutableURI. The
 * controller is created once the superclass constructor returns.
 */
package tcdc.da4.console.gui.components.job.panels;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

import tcdc.da4.beans.rules.MutableURI;
import tcdc.da4.console.IObjectFactory;
import tcdc.da4.console.gui.components.job.components.DestinationNetworkDirectoryLocationView;
import tcdc.da4.console.gui.components.job.components.DestinationNetworkDirectoryLocationsView;
import tcdc.da4.console.gui.components.job.components.SingleDirectoryRuleTreeView;
import tcdc.da4.console.model.JobEditingModel;
import tcdc.da4.console.model.server.BackupSystem;

public class WherePanel extends
	NetworkDirectoyLocationPanel {

    public WherePanel(Composite parent, IObjectFactory objectFactory, BackupSystem system) {
	super(parent, objectFactory, system);
	this.createController();
    }

    @Override
    protected void associateLocationEditor(Composite locationEditor) {
	editorMap.put(MutableURI.class, locationEditor);
    }

    @Override
    protected SingleDirectoryRuleTreeView createTreeView(JobEditingModel jobEditingModel) {
	return new DestinationNetworkDirectoryLocationsView(sash, jobEditingModel);
    }

    @Override
    protected Composite createNetworkDirLocationView(BackupSystem serverModel,
	    final Composite container) {
	// The view is not kept in a field: it lives as a child of the group, and the group is what
	// this method returns.
	Group group = new Group(container, SWT.SHADOW_ETCHED_IN);
	group.setLayout(new FillLayout());
	group.setText("Destination location");
	// The view shares this panel's selection provider, object factory and server model.
	new DestinationNetworkDirectoryLocationView(
		getSelectionProvider(), group,
		objectFactory, serverModel);
	return group;
    }
}
