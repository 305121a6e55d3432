/*
 * Turns the custom events of a RuleSelectionPanel into changes on the job editing model.
 * createView builds the panel and registers this controller for four event types, and
 * widgetDisposed removes those registrations again. handleEvent applies selection, check and
 * uncheck events to the SingleDirectoryRule currently selected in the model. An edit click runs
 * editRules, which saves a job under edit, after a confirmation and a validation, before opening
 * the rule editor. createView has to run before any event arrives, because panel is only set
 * there.
 */
package tcdc.da4.console.gui.components.job.panels;

import org.apache.log4j.Logger;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

import tcdc.da4.beans.job.JobException;
import tcdc.da4.beans.rules.NamedRule;
import tcdc.da4.beans.rules.SingleDirectoryRule;
import tcdc.da4.console.gui.dialogs.SWTDialogs;
import tcdc.da4.console.gui.valid.Validator;
import tcdc.da4.console.model.server.BackupSystem;
import tcdc.da4.util.SubjectException;

/**
 * Controller for the {@link RuleSelectionPanel}
 */
public class RuleSelectionController extends AbstractRuleEditorController implements
        Listener {
    private final static Logger log = Logger.getLogger(RuleSelectionController.class);
    /**
     * Null until createView runs; editRules passes this panel's shell to the rule editor.
     */
    private RuleSelectionPanel panel;
    private final RuleEditorController ruleEditorController;
    private final BackupSystem system;

    /**
     * The superclass receives the system's job editing model, and the system itself is kept so
     * createView can build the panel with it.
     */
    public RuleSelectionController(BackupSystem system,
            RuleEditorController ruleEditorController) {
        super(system.getJobEditingModel());
        this.system = system;
        this.ruleEditorController = ruleEditorController;
    }

    public RuleSelectionPanel createView(Composite parent) throws SubjectException {
        panel = new RuleSelectionPanel(parent, system);
        panel.addListener(RuleSelectionPanel.EVT_RULE_SELECTED, this);
        panel.addListener(RuleSelectionPanel.EVT_RULE_CHECKED, this);
        panel.addListener(RuleSelectionPanel.EVT_RULE_UNCHECKED, this);
        panel.addListener(RuleSelectionPanel.EVT_EDIT_CLICKED, this);
        panel.addDisposeListener(this);
        return panel;
    }

    @Override
    public void widgetDisposed(DisposeEvent e) {
        panel.removeListener(RuleSelectionPanel.EVT_RULE_SELECTED, this);
        panel.removeListener(RuleSelectionPanel.EVT_RULE_CHECKED, this);
        panel.removeListener(RuleSelectionPanel.EVT_RULE_UNCHECKED, this);
        panel.removeListener(RuleSelectionPanel.EVT_EDIT_CLICKED, this);
    }

    @Override
    public void handleEvent(Event event) {
        if (event == null) {
            return;
        }
        // Event data must be a NamedRule or null, and anything else is ignored. Null still goes
        // on, so an edit click or an empty selection reaches the dispatch below with a null rule.
        boolean eventIsANotANamedRule = !(event.data instanceof NamedRule);
        if (eventIsANotANamedRule && event.data != null) {
            return;
        }
        NamedRule rule = (NamedRule) event.data;
        SingleDirectoryRule selectedSingleDirectoryRule = getEditingModel()
                .getSelectedSingleDirectoryRule();
        // Every event type, the edit click included, is dropped with a warning while no
        // SingleDirectoryRule is selected.
        if (selectedSingleDirectoryRule == null) {
            log.warn("Unable to handle the event " + event
                    + ", no SingleDirectoryRule is selected");
            return;
        }
        if (event.type == RuleSelectionPanel.EVT_RULE_SELECTED) {
            getEditingModel().setSelectedRule(rule);
        } else if (event.type == RuleSelectionPanel.EVT_RULE_CHECKED) {
            getEditingModel().addNamedRule(selectedSingleDirectoryRule, rule);
        } else if (event.type == RuleSelectionPanel.EVT_RULE_UNCHECKED) {
            getEditingModel().removeNamedRule(selectedSingleDirectoryRule, rule);
        } else if (event.type == RuleSelectionPanel.EVT_EDIT_CLICKED) {
            editRules();
        }
    }

    private void editRules() {
        // Only a job already under edit has to be saved first. Any answer other than 0 stops here,
        // without saving and without opening the editor.
        if (getEditingModel().isJobBeingEdited()) {
            if (SWTDialogs
                    .getInstance()
                    .question("Please confirm",
                            "The job you are editing needs to be saved before we can continue, is this OK?",
                            SWTDialogs.YES_NO, 0) != 0) {
                return;
            }
            // The job is checked as Save job checks it, with its reasons shown when refused.
            Validator validator = getEditingModel().getSaveValidator();
            if (!validator.isValid()) {
                // The reasons are joined into one bulleted text; for example, the two reasons a
                // and b give "* a\n\r* b".
                String reasons = "";
                for (String reason : validator.getReasons()) {
                    reasons += (reasons.length() == 0 ? "* " : "\n\r* ") + reason;
                }
                SWTDialogs.getInstance().showError("Some information is missing",
                        "The job cannot be saved because some of it's details are incorrect:", reasons);
                return;
            }
            // A failed save is reported and the editor stays closed, so the editor only opens on a
            // saved job or when no job is being edited.
            try {
                getEditingModel().save();
            } catch (JobException e1) {
                SWTDialogs.getInstance().showError("Unable to save job",
                        "There was a problem saving the job!", e1);
                return;
            }
        }
        try {
            ruleEditorController.showEditor(panel.getShell());
        } catch (SubjectException e) {
            log.error("Unable to show the rule editor");
        }
    }

}
