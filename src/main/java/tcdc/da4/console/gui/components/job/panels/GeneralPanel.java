/*
 * Builds the General tab of the job editor: a job-name text field, plus check boxes and sliders
 * that ControlFactory binds by property name to the job being edited. Typing in the name field
 * goes through GeneralPanelController. The other controls go through the binding, whose modified
 * callback fires the editing model's notification. updateView pushes the job's values back into
 * all of these controls when it is called.
 */
package tcdc.da4.console.gui.components.job.panels;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Text;

import tcdc.da4.beans.job.Job;
import tcdc.da4.console.gui.controls.AbstractControlBinding;
import tcdc.da4.console.gui.controls.ControlBinding;
import tcdc.da4.console.gui.controls.ControlFactory;
import tcdc.da4.console.gui.controls.ControlFactoryException;
import tcdc.da4.console.model.server.BackupSystem;

/**
 * <p>
 * Permits editing of the general properties, like name and max number of failures.
 * </p>
 */
public class GeneralPanel extends AbstractJobTabPanel {
    private static Logger log = Logger.getLogger(GeneralPanel.class);

    private Label label;

    private Text name;

    /**
     * The job is fetched on each call rather than stored, so the binding always follows whichever
     * job the editing model currently holds.
     */
    private ControlBinding binding = new AbstractControlBinding() {
        public Object getObjectContainingField() {
            return system.getJobEditingModel().getJobBeingEdited();
        }

        @Override
        public void modified() {
            system.getJobEditingModel().fireEditorNotification();
        }
    };

    public GeneralPanel(TabFolder jobOptions, BackupSystem system) {
        super(jobOptions, system);

        GeneralPanelController controller = new GeneralPanelController(system.getJobEditingModel());

        label = new Label(this, SWT.NONE);
        label.setText("Job name:");
        label.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));

        name = new Text(this, SWT.BORDER | SWT.SINGLE);
        // The string after the binding names the job property the control reads and writes, and
        // the last string is descriptive text for the control.
        ControlFactory.getDefault().createLabelAndButtonField(this, "Include copied files in report:", SWT.CHECK,
        		getBinding(), "includeCopiedFilesInReport",
        		"Check this if you'd like to include a list of all files copied to the destination in the backup report");

        ControlFactory.getDefault().createLabelAndButtonField(this, "Incremental copy:", SWT.CHECK, getBinding(),
        		"performIncrementalCopy", "Check this if you want to only copy changed files to the destination");

        // getValues(1, 20) supplies the retry values from 1 to 20; the delay slider below uses 1
        // to 120 minutes.
        ControlFactory.getDefault().createLabelAndSlider(this, "Number of retries upon failure:",
        		ControlFactory.getDefault().getValues(1, 20), getBinding(), "maximumFailures",
        		"The number of times that Plan/B will retry the backup operation before it gives up");

        ControlFactory.getDefault().createLabelAndSlider(this, "Time (in minutes) between retries:",
        		ControlFactory.getDefault().getValues(1, 120), getBinding(), "timeBetweenFailures",
        		"The amount of time that Plan/B will wait before attempting a failed backup again");

        name.addModifyListener(controller);
        setupAttachments();
    }
 
    private ControlBinding getBinding() {
    	return binding;
    }
    private void setupAttachments() {
        // Two columns, so each label sits beside its control.
        this.setLayout(new GridLayout(2, false));

        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        name.setLayoutData(data);
    }

    @Override
    protected void updateView(Job job) {
        // The text is reset only when it differs, because setText raises a modify event that
        // reaches the controller again.
        if (job != null && !job.getJobName().equals(name.getText())) {
            name.setText(job.getJobName());
        }

        try {
        	// A failure to fill the bound controls is logged rather than thrown, so the name
        	// update above still stands.
        	ControlFactory.getDefault().fromObjectToView(binding);
        }
        catch (ControlFactoryException e) {
            log.error("Unable to push values from object in the view", e);
        }
    }
  }
