/*
 * Builds the rule editing panel: a listing of all named rules with add, delete and rename buttons,
 * beside a detail group that holds include and exclude tables with their own buttons. The panel
 * never changes the model itself. Each button press and table selection becomes a numbered event
 * for listeners, while the panel observes the GUIRuleManipulator and refreshes its listing,
 * selections and button states from model notifications. The selecting flags keep a selection made
 * from the model from being sent back out as a user selection event.
 */
package tcdc.da4.console.gui.components.job.panels;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

import tcdc.da4.beans.rules.Evaluatable;
import tcdc.da4.console.gui.components.ButtonPanel;
import tcdc.da4.console.model.GUIRuleManipulator;
import tcdc.da4.event.NamedRuleModelChange;
import tcdc.da4.util.Observer;
import tcdc.da4.util.Subject;
import tcdc.da4.util.SubjectException;

/**
 * This is the main rule editing panel.  User actions are
 * propagated as events to the listeners (the rule controller),
 * which operate upon the rule model.
 */
public class RuleEditorPanel extends AbstractRulePanel implements Observer {
    private static final Logger log = Logger.getLogger(RuleEditorPanel.class);


    private ButtonPanel rulesButtonPanel;
    private ButtonPanel includesButtonPanel;
    private ButtonPanel excludesButtonPanel;

    private GUIRuleManipulator model;

    private Button deleteRuleButton;

    /**
     * Event types sent to listeners. A listener registers for each type it wants, and
     * RuleEditorControllerImpl switches on these values.
     */
    static final int EVT_ADD_RULE = 200;
    static final int EVT_DELETE_RULE = 201;
    static final int EVT_RENAME_RULE = 202;
    static final int EVT_INCLUDE_ADD_RULE = 203;
    static final int EVT_INCLUDE_DELETE_RULE = 204;
    static final int EVT_INCLUDE_INCLUDE_ALL_RULE = 205;
    static final int EVT_EXCLUDE_ADD_RULE = 206;
    static final int EVT_EXCLUDE_REMOVE_RULE = 207;
    static final int EVT_RULE_SELECTED = 208;
    static final int EVT_INCLUDE_RULE_SELECTED = 209;
    static final int EVT_EXCLUDE_RULE_SELECTED = 210;


    private Button includeAddRule;
    private Button includeRemoveRule;
    private Button includeIncludeAllRule;
    private Button excludeAddRule;
    private Button excludeRemoveRule;
    /**
     * Raised only while selectIncludeRule or selectExcludeRule changes a table's selection, so
     * that table's selection listener stays silent.
     */
    private boolean selectingInclude;
    private boolean selectingExclude;

    /**
     * The include and exclude tables and the three button panels are created before
     * addEventHandlers, which attaches listeners to them and fills the panels with buttons. The
     * model snapshot is taken once per panel, before the listing is first filled with the model's
     * named rules.
     */
    public RuleEditorPanel(Composite parent, GUIRuleManipulator model) throws SubjectException {
        super(parent, SWT.NONE);

        this.model = model;
        Group rulesGroup = createRulesListing("All Available Rules", false);

        rulesButtonPanel = new ButtonPanel(rulesGroup);

        Group ruleDetailsGroup = new Group(this, SWT.SHADOW_ETCHED_IN);
        ruleDetailsGroup.setText("Selected Rule Detail");

        setupRuleLabel(ruleDetailsGroup, "Includes");
        included = setupRuleTable(ruleDetailsGroup, true);
        includesButtonPanel = new ButtonPanel(ruleDetailsGroup);

        setupRuleLabel(ruleDetailsGroup, "Excludes");
        excluded = setupRuleTable(ruleDetailsGroup, false);
        excludesButtonPanel = new ButtonPanel(ruleDetailsGroup);

        addEventHandlers();


        setLayouts(rulesGroup, ruleDetailsGroup);
        model.takeSnapshotOfRules();
        refreshViewFromModel();
    }


    /**
     * Stops observing the model before the widget is released. A failure to do so is logged, and
     * disposal still continues.
     */
    public void dispose() {
        try {
            model.removeObserver(this);
        } catch (SubjectException e) {
            log.error("Unable to remove self as an observer", e);
        }
        super.dispose();
    }

    /**
     * Replaces the listing's input with the model's current named rules; selection is restored
     * separately by the callers that need it.
     */
    private void refreshViewFromModel() {
        getRulesListing().setInput(model.getNamedRules());
    }

    /**
     * Each table listener forwards the first selected element, or null when nothing is selected,
     * as the event's data, unless the matching selecting flag is set. The delete button starts
     * disabled, and the final setButtonEnableState call brings the rule-dependent buttons in line
     * with the model's selection.
     */
    private void addEventHandlers() throws SubjectException {
        ruleListing.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                if (selectingRule) {
                    return;
                }
                StructuredSelection selection = (StructuredSelection) event.getSelection();
                notifyListeners(EVT_RULE_SELECTED, createEvent(EVT_RULE_SELECTED, selection.getFirstElement()));
            }
        });

        included.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                if (selectingInclude) return;
                StructuredSelection selection = (StructuredSelection) event.getSelection();
                notifyListeners(EVT_INCLUDE_RULE_SELECTED, createEvent(EVT_INCLUDE_RULE_SELECTED, selection.getFirstElement()));
            }
        });

        excluded.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                if (selectingExclude) return;
                StructuredSelection selection = (StructuredSelection) event.getSelection();
                notifyListeners(EVT_EXCLUDE_RULE_SELECTED, createEvent(EVT_EXCLUDE_RULE_SELECTED, selection.getFirstElement()));
            }
        });

        addButtonAndEventPropagator(rulesButtonPanel, "Add rule", EVT_ADD_RULE);
        deleteRuleButton = addButtonAndEventPropagator(rulesButtonPanel, "Delete rule", EVT_DELETE_RULE);
        deleteRuleButton.setEnabled(false);
        addButtonAndEventPropagator(rulesButtonPanel, "Rename rule", EVT_RENAME_RULE);

        includeAddRule = addButtonAndEventPropagator(includesButtonPanel, "Add", EVT_INCLUDE_ADD_RULE);
        includeRemoveRule = addButtonAndEventPropagator(includesButtonPanel, "Remove", EVT_INCLUDE_DELETE_RULE);
        includeIncludeAllRule = addButtonAndEventPropagator(includesButtonPanel, "Include All", EVT_INCLUDE_INCLUDE_ALL_RULE);

        excludeAddRule = addButtonAndEventPropagator(excludesButtonPanel, "Add", EVT_EXCLUDE_ADD_RULE);
        excludeRemoveRule = addButtonAndEventPropagator(excludesButtonPanel, "Remove", EVT_EXCLUDE_REMOVE_RULE);

        // Registering here ties the panel to the model until dispose removes it.
        model.addObserver(this);
        setButtonEnableState();
    }

    /**
     * Ignored while the inherited selectingRule flag is set. Depending on the change's context,
     * the listing is reloaded, the rule carried in the change is selected, or both; alternatively,
     * the include or exclude table selection is moved to the carried object. Other context values
     * change no view. Button states are recomputed after every NamedRuleModelChange, whatever its
     * context.
     */
    public void subjectNotification(Subject subject, Object data) {
        if (selectingRule) return;
        if (data instanceof NamedRuleModelChange) {
            NamedRuleModelChange change = (NamedRuleModelChange) data;
            switch (change.getContext()) {
                case 1:
                    refreshViewFromModel();
                    selectNamedRule(change.getData());
                    break;
                case 2:
                    refreshViewFromModel();
                    break;
                case 3:
                    selectNamedRule(change.getData());
                    break;
                case 4:
                    refreshViewFromModel();
                    selectNamedRule(change.getData());
                    break;
                case 5:
                    selectIncludeRule(change.getData());
                    break;
                case 7:
                    selectExcludeRule(change.getData());
                    break;
            }

            //any other model changes will require button disabling/enabling
            setButtonEnableState();
        }
    }

    /**
     * The rule-level buttons need a selected rule, and each remove button also needs a selected
     * include or exclude. For example, a selected rule with no selected exclude enables the
     * exclude Add button but disables Remove. The Add rule and Rename rule buttons are not touched
     * here.
     */
    private void setButtonEnableState() {
        boolean isRuleSelected = model.getSelectedRule() != null;
        deleteRuleButton.setEnabled(isRuleSelected);


        includeAddRule.setEnabled(isRuleSelected);
        includeIncludeAllRule.setEnabled(isRuleSelected);
        excludeAddRule.setEnabled(isRuleSelected);

        boolean isIncludeRuleSelected = model.getSelectedInclude() != null && isRuleSelected;
        includeRemoveRule.setEnabled(isIncludeRuleSelected);

        boolean isExcludeRuleSelected = model.getSelectedExclude() != null && isRuleSelected;
        excludeRemoveRule.setEnabled(isExcludeRuleSelected);
    }


    /**
     * Moves the include table's selection to the given Evaluatable, or clears it for null; any
     * other type is ignored. The flag is raised around setSelection so the table listener does not
     * report this change back as EVT_INCLUDE_RULE_SELECTED, and the finally block always lowers
     * it.
     */
    private void selectIncludeRule(Object data) {
        if (selectingInclude) {
            return;
        }
        if (data != null && !(data instanceof Evaluatable)) {
            return;
        }
        try {
            selectingInclude = true;
            Evaluatable rule = (Evaluatable) data;
            StructuredSelection selection = (data != null) ? new StructuredSelection(rule) : new StructuredSelection();
            included.setSelection(selection);
        } finally {
            selectingInclude = false;
        }
    }

    /**
     * Works like selectIncludeRule, but for the exclude table and its own flag.
     */
    private void selectExcludeRule(Object data) {
        if (selectingExclude) {
            return;
        }
        if (data != null && !(data instanceof Evaluatable)) {
            return;
        }
        try {
            selectingExclude = true;
            Evaluatable rule = (Evaluatable) data;
            StructuredSelection selection = (data != null) ? new StructuredSelection(rule) : new StructuredSelection();
            excluded.setSelection(selection);
        } finally {
            selectingExclude = false;
        }
    }


    /**
     * FillLayout lays this panel's children side by side with a 5-pixel margin on the left and
     * right. Each group stacks its children in one column, and the button panels are aligned to
     * the trailing edge.
     */
    private void setLayouts(Group rulesGroup, Group ruleDetailsGroup) {
        FillLayout fillLayout = new FillLayout();
        fillLayout.marginWidth = 5;
        this.setLayout(fillLayout);

        this.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.FILL_VERTICAL | GridData.FILL_BOTH));

        rulesGroup.setLayout(new GridLayout(1, true));
        ruleDetailsGroup.setLayout(new GridLayout(1, true));

        // Within its group, only the rules table is set to grab spare space, so extra room goes to
        // the listing rather than to the buttons.
        ruleListing.getTable().setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.FILL_VERTICAL | GridData.FILL_BOTH));
        rulesButtonPanel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));

        GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_END);
        includesButtonPanel.setLayoutData(gridData);

        gridData = new GridData(GridData.HORIZONTAL_ALIGN_END);
        excludesButtonPanel.setLayoutData(gridData);
    }


    public TableViewer getRulesListing() {
        return ruleListing;
    }

    /**
     * Returns a new list with the include table's cell editors first, then the exclude table's;
     * the controller attaches a listener to each of them.
     */
    public List<CellEditor> getCellEditors() {
        List<CellEditor> editors = new ArrayList<CellEditor>();
        editors.addAll(Arrays.asList(included.getCellEditors()));
        editors.addAll(Arrays.asList(excluded.getCellEditors()));
        return editors;
    }

    protected Button getDeleteRuleButton() {
        return deleteRuleButton;
    }


}
