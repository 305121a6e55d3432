/*
 * Saves the job being edited after checking it with the model's save validator. The action
 * observes both the job editing model and its editor subject. Every notification from either one
 * re-runs setEnabledFromState, and calculateSelectionState bases enablement on whether a job is
 * being edited, not on a viewer selection. When validation fails, the reasons are shown as a
 * bulleted message and nothing is saved. A JobException from saving is logged and shown in a
 * dialog; other exceptions are not caught here.
 */
package tcdc.da4.console.gui.components.job.actions;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.widgets.Composite;

import tcdc.da4.beans.job.JobException;
import tcdc.da4.console.gui.IconConstants;
import tcdc.da4.console.gui.components.actions.AbstractAction;
import tcdc.da4.console.gui.dialogs.SWTDialogs;
import tcdc.da4.console.gui.valid.Validator;
import tcdc.da4.console.model.JobEditingModel;
import tcdc.da4.util.Observer;
import tcdc.da4.util.Subject;
import tcdc.da4.util.SubjectException;

public class SaveJobAction extends AbstractAction implements Observer {

    private static final Logger log = Logger.getLogger(SaveJobAction.class);

    private JobEditingModel model;

    public SaveJobAction(Composite view, JobEditingModel model, ISelectionProvider provider) {
        super("&Save job", IconConstants.getIcon(IconConstants.JOB_SAVE_ICON), view, provider);
        this.model = model;

        // Connect to the job editing model
        try {
            // Both registrations share one try block, so if this first one throws, the editor
            // subject is never observed.
            model.addObserver(this);

            // Also observe the editor
            model.getEditorSubject().addObserver(this);
        } catch (SubjectException e) {
            log.error("Unable to attach as an observer to the subject", e);
        }

        setToolTipText("Save the job curerntly being edited");
        // This sets the initial selection state before any notification has arrived.
        setHasSelection(false);
    }

    /**
     * @see tcdc.da4.util.Observer#subjectNotification(tcdc.da4.util.Subject,
     *      java.lang.Object)
     */
    public void subjectNotification(Subject subject, Object data) {
        setEnabledFromState();

    }

    /**
     * Enablement here depends on edit state, so the action is live whenever a job is open for
     * editing, whatever is selected.
     */
    @Override
    protected boolean calculateSelectionState() {
        return model != null && model.isJobBeingEdited();
    }

    /**
     * @see org.eclipse.jface.action.Action#run()
     */
    @Override
    public void run() {
        try {
            // Validate the information to save first
            Validator saveValidator = model.getSaveValidator();
            // The save only happens once every validation rule passes.
            if (saveValidator.isValid()) {
                model.save();
            } else {
                // Build up the error message
                StringBuffer reasonBuffer = new StringBuffer();
                String[] reasons = saveValidator.getReasons();
                // Each reason gets a "* " prefix, and a newline plus carriage return goes between
                // reasons but not after the last. For example, reasons {"a", "b"} give "* a", the
                // separator, then "* b".
                for (int i = 0; i < saveValidator.getReasons().length; i++) {
                    reasonBuffer.append("* ");
                    reasonBuffer.append(reasons[i]);
                    if (i < saveValidator.getReasons().length - 1) {
                        reasonBuffer.append("\n\r");
                    }
                }
                SWTDialogs.getInstance().showError("Some information is missing",
                        "The job cannot be saved because some of it's details are incorrect:",
                        reasonBuffer.toString());
            }
        } catch (JobException e) {
            // Save failures are logged and reported to the user in an error dialog.
            log.error("Unable to save the job currently being edited", e);
            SWTDialogs.getInstance().showError("Unable to save the job",
                    "The job currently being edited could not be saved", e);
        }
    }
}
