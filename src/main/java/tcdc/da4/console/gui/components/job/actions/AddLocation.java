/*
 * Adds a new source location to the job being edited and then selects it in the given selection
 * provider. The location is a recursive SingleDirectoryRule with one named rule that includes
 * everything. Its directory is the local host's system drive mount point. Unlike the destination
 * action, failures while building the rule are only logged. The rule is still added and selected,
 * so it can reach the model without its named rule or directory.
 */
package tcdc.da4.console.gui.components.job.actions;

import java.net.InetAddress;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;

import tcdc.common.factory.FactoryFactory;
import tcdc.common.factory.URIFactory;
import tcdc.da4.beans.rules.NamedRule;
import tcdc.da4.beans.rules.SingleDirectoryRule;
import tcdc.da4.console.ObjectFactory;
import tcdc.da4.console.model.JobEditingModel;

/**
 * An action to add a new source location to the current job
 * 
 */
public class AddLocation extends Action implements IAction {

    private JobEditingModel model;
    private static final Logger log = Logger.getLogger(AddLocation.class);
    private ISelectionProvider provider;

    public AddLocation(JobEditingModel model, ISelectionProvider provider) {
        super("&Add location");
        setToolTipText("Add a new source directory location to the job");
        this.model = model;
        this.provider = provider;
    }

    /**
     * @see org.eclipse.jface.action.Action#run()
     */
    @Override
    public void run() {
        SingleDirectoryRule directoryRule = new SingleDirectoryRule();
        // Recursion is switched on before the try, so it is set even when the later steps throw.
        directoryRule.setBeRecursive(true);
        try {
            // Add in the default include everything rule
            NamedRule namedRule = new NamedRule("Everything", new ObjectFactory()
                    .getStatement("include All"));
            directoryRule.addNamedRule(namedRule);

            // Figure out the url of 'this' computer
            InetAddress localhost = InetAddress.getLocalHost();
            String rootMtPt = FactoryFactory.getDescriptorFactory().getSystemDriveDescriptor()
                    .getMountPoint();
            // The starting directory is the root mount point of this machine's system drive, built
            // into a URI that includes the local host.
            directoryRule.setDirectory(URIFactory.getFactory().constructURIForPath(localhost,
                    rootMtPt));
        } catch (Exception e) {
            // The error is logged with no dialog, and execution carries on to add whatever has
            // been built so far.
            log.error("Unable to add a new directory to the system", e);
        }
        // This runs whether or not the try block completed.
        model.addNewSourceToEditedJob(directoryRule);
        // Selecting the added rule object relies on the viewer holding that same instance.
        provider.setSelection(new StructuredSelection(directoryRule));
    }
}
