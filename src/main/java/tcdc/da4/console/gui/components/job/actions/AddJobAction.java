package tcdc.da4.console.gui.components.job.actions;

import tcdc.da4.console.gui.IconConstants;
import tcdc.da4.console.gui.components.actions.AbstractAction;
import tcdc.da4.console.model.JobEditingModel;
import tcdc.da4.console.model.PlasticineOutlookData;

/**
 * An action to add a new job to the plasticine server.
 */
public class AddJobAction extends AbstractAction {

    /** The model used to add the new job */
    protected JobEditingModel model;

    /** The outlook used on the gui, whose job item is selected after adding */
    private final PlasticineOutlookData outlookModel;

    public AddJobAction(JobEditingModel model, PlasticineOutlookData outlookModel) {
        super("&Add job", IconConstants.getIcon(IconConstants.JOB_ADD_ICON));
        this.model = model;
        this.outlookModel = outlookModel;
        setToolTipText("Add a new backup job into the system");
    }

    /**
     * @see Action#run()
     */
    @Override
    public void run() {
        // Any failure is rethrown unchecked with the cause kept, so the outlook selection is not
        // changed.
        try {
            model.addJobIntoSystem();
            // After adding, the outlook switches to the job item so the new job is shown.
            outlookModel.setSelectedItem(outlookModel.getJobItem());
        } catch (Exception e) {
            throw new RuntimeException("Unable to create the new job", e);
        }
    }

}
