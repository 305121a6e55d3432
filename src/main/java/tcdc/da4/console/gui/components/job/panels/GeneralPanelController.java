/*
 * Validates the job-name field and applies its edits: each text change is copied into the job
 * being edited, and an empty name sets a validation reason through SimpleValidationProvider.
 * Property change events are only logged.
 */
package tcdc.da4.console.gui.components.job.panels;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.apache.log4j.Logger;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Text;

import tcdc.da4.console.gui.valid.SimpleValidationProvider;
import tcdc.da4.console.model.JobEditingModel;

public class GeneralPanelController extends SimpleValidationProvider
        implements ModifyListener, PropertyChangeListener {
    private static final Logger log = Logger.getLogger(GeneralPanelController.class);

    private JobEditingModel model;

    public GeneralPanelController(JobEditingModel model) {
        super(model.getEditingValidator());
        this.model = model;
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.swt.events.ModifyListener#modifyText(org.eclipse.swt.events.ModifyEvent)
     */
    public void modifyText(ModifyEvent e) {
        Text text = (Text) e.getSource();
        String data = text.getText();

        // An empty name still clears the job's name and notifies, so the model never keeps the
        // last non-empty value.
        if (data == null || data.length() == 0) {
            setReason("The job must have a name");
            model.getJobBeingEdited().setJobName("");
            model.fireEditorNotification();
        } else {
            // Notifies only on a real change, so writing back the same text from the panel
            // triggers no further notification; the reason is cleared either way.
            if (!model.getJobBeingEdited().getJobName().equals(data)) {
                model.getJobBeingEdited().setJobName(data);
                model.fireEditorNotification();
            }
            setReason(null);
        }
    }

    public void propertyChange(PropertyChangeEvent evt) {
        log.debug(evt.getPropertyName() + " change: " + evt.getNewValue());
    }
}
