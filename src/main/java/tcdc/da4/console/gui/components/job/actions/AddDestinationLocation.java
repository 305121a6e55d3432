/*
 * Adds a destination to the job being edited, pointing at the system drive's mount point on the
 * local host, and then selects it in the given selection provider. Any failure, from the host
 * lookup through to setting the selection, is shown to the user in an error dialog rather than
 * thrown.
 */
package tcdc.da4.console.gui.components.job.actions;

import java.net.InetAddress;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;

import tcdc.common.factory.FactoryFactory;
import tcdc.common.factory.URIFactory;
import tcdc.da4.beans.rules.MutableURI;
import tcdc.da4.console.gui.dialogs.SWTDialogs;
import tcdc.da4.console.model.JobEditingModel;

/**
 * An action to add a new destination location
 * 
 */
public class AddDestinationLocation extends Action {

    private JobEditingModel model;
    private ISelectionProvider provider;

    public AddDestinationLocation(JobEditingModel model, ISelectionProvider provider) {
        super("Add destination");
        setToolTipText("Add a new destination location for the job");
        this.model = model;
        this.provider = provider;
    }

    /**
     * @see Action#run()
     */
    @Override
    public void run() {
        try {
            InetAddress localHost = InetAddress.getLocalHost();
            // The default destination is the root mount point of this machine's system drive,
            // qualified by the local host.
            String rootMtPt = FactoryFactory.getDescriptorFactory().getSystemDriveDescriptor()
                    .getMountPoint();
            MutableURI mutableURL = new MutableURI(URIFactory.getFactory().constructURIForPath(
                    localHost, rootMtPt));
            model.addNewJobDestination(mutableURL);
            // The same MutableURI instance handed to the model is selected, so the viewer must
            // hold that object for the selection to match.
            provider.setSelection(new StructuredSelection(mutableURL));
        } catch (Exception e) {
            SWTDialogs.getInstance().showError("Unable to set destination",
                    "Error creating a new location for the job", e);
        }
    }
}
