/*
 * Connects a RuleEditorPanel's button and selection events to the GUIRuleManipulator model, and
 * shows the confirmation, rename and error dialogs around each change. createPanel builds the
 * panel and subscribes this object to its events, its cell editors and its disposal. handleEvent
 * then routes each event type either to a model call or to a helper that runs a dialog first, and
 * widgetDisposed undoes the subscriptions when the panel goes away. showEditor hosts the panel in
 * a modal dialog and, only when that dialog ends with result 0, pushes the model's named rules and
 * replacement map to the BackupSystem.
 */
package tcdc.da4.console.gui.components.job.panels;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ICellEditorListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

import tcdc.da4.beans.rules.Evaluatable;
import tcdc.da4.beans.rules.NamedRule;
import tcdc.da4.beans.rules.SingleDirectoryRule;
import tcdc.da4.console.gui.dialogs.SWTDialogs;
import tcdc.da4.console.model.GUIRuleManipulator;
import tcdc.da4.console.model.JobEditingModel;
import tcdc.da4.console.model.server.BackupSystem;
import tcdc.da4.util.SubjectException;

public class RuleEditorControllerImpl extends AbstractRuleEditorController implements DisposeListener, Listener, RuleEditorController {

    private static final Logger log = Logger.getLogger(RuleEditorControllerImpl.class);


    /**
     * When true, selectionChanged returns at once without touching the model.
     */
    private boolean ignoreSelectionEvents;
    private GUIRuleManipulator model;
    /**
     * Each cell editor this controller subscribed to, mapped to the listener it was given, so that
     * widgetDisposed can remove exactly those listener instances.
     */
    private Map<CellEditor, ICellEditorListener> editors = new HashMap<CellEditor, ICellEditorListener>();
    private final BackupSystem backupSystem;

    public RuleEditorControllerImpl(GUIRuleManipulator model, JobEditingModel jobEditor, BackupSystem backupSystem) {
        super(jobEditor);
        this.model = model;
        this.backupSystem = backupSystem;
    }


    /**
     * Subscribes this controller to eleven event types of the panel, plus every include and
     * exclude cell editor and the panel's disposal, before handing the panel back.
     */
    public RuleEditorPanel createPanel(Composite parent) throws SubjectException {
        RuleEditorPanel panel = new RuleEditorPanel(parent, model);
        panel.addListener(RuleEditorPanel.EVT_ADD_RULE, this);
        panel.addListener(RuleEditorPanel.EVT_DELETE_RULE, this);
        panel.addListener(RuleEditorPanel.EVT_RENAME_RULE, this);
        panel.addListener(RuleEditorPanel.EVT_INCLUDE_ADD_RULE, this);
        panel.addListener(RuleEditorPanel.EVT_INCLUDE_DELETE_RULE, this);
        panel.addListener(RuleEditorPanel.EVT_INCLUDE_INCLUDE_ALL_RULE, this);
        panel.addListener(RuleEditorPanel.EVT_EXCLUDE_ADD_RULE, this);
        panel.addListener(RuleEditorPanel.EVT_EXCLUDE_REMOVE_RULE, this);
        panel.addListener(RuleEditorPanel.EVT_RULE_SELECTED, this);
        panel.addListener(RuleEditorPanel.EVT_INCLUDE_RULE_SELECTED, this);
        panel.addListener(RuleEditorPanel.EVT_EXCLUDE_RULE_SELECTED, this);
        attachToCellEditors(panel.getCellEditors());
        panel.addDisposeListener(this);

        return panel;
    }

    /**
     * Dispatches by event type. Add, delete and rename go through helpers that prompt the user,
     * include and exclude add or remove call the model directly, and the three selection events
     * copy event.data into the model's selection. Each remove event does nothing when the model
     * has no selected include or exclude, and an unknown type falls through with no effect.
     */
    public void handleEvent(Event event) {
        if (event == null) {
            return;
        }
        switch (event.type) {
            case RuleEditorPanel.EVT_ADD_RULE:
                addNamedRule();
                break;
            case RuleEditorPanel.EVT_DELETE_RULE:
                deleteNamedRule(model.getSelectedRule());
                break;

            case RuleEditorPanel.EVT_RENAME_RULE:
                renameNamedRule(model.getSelectedRule());
                break;

            case RuleEditorPanel.EVT_INCLUDE_ADD_RULE:
                model.addIncludeToCurrentRule();
                break;

            case RuleEditorPanel.EVT_INCLUDE_DELETE_RULE:
                if (model.getSelectedInclude() != null) {
                    model.removeIncludeExpression(model.getSelectedInclude());
                }
                break;

            case RuleEditorPanel.EVT_INCLUDE_INCLUDE_ALL_RULE:
                doIncludeAddAllRule();
                break;

            case RuleEditorPanel.EVT_EXCLUDE_ADD_RULE:
                model.addExcludeToCurrentRule();
                break;

            case RuleEditorPanel.EVT_EXCLUDE_REMOVE_RULE:
                if (model.getSelectedExclude() != null) {
                    model.removeExcludeExpression(model.getSelectedExclude());
                }
                break;

            case RuleEditorPanel.EVT_RULE_SELECTED:
                ruleSelected(event.data);
                break;

            case RuleEditorPanel.EVT_INCLUDE_RULE_SELECTED:
                // The panel sends the table's first selected element here, which is null when its
                // selection is cleared.
                model.setSelectedInclude((Evaluatable) event.data);
                break;

            case RuleEditorPanel.EVT_EXCLUDE_RULE_SELECTED:
                model.setSelectedExclude((Evaluatable) event.data);
                break;
        }
    }

    protected void singleDirectoryRuleSelected(SingleDirectoryRule rule) {
    }


    /**
     * A null selection is passed on to setSelectedRule, while any other object that is not a
     * NamedRule is ignored. In both cases the model is only updated when the job editing model has
     * a selected SingleDirectoryRule; otherwise a warning is logged and the selection is dropped.
     */
    private void ruleSelected(Object data) {
        boolean eventIsANotANamedRule = !(data instanceof NamedRule);
        if (eventIsANotANamedRule && data != null) {
            return;
        }
        NamedRule rule = (NamedRule) data;
        SingleDirectoryRule selectedSingleDirectoryRule = getEditingModel().getSelectedSingleDirectoryRule();
        if (selectedSingleDirectoryRule == null) {
            log.warn("Unable to handle the selection event, no SingleDirectoryRule is selected");
            return;
        }

        model.setSelectedRule(rule);

    }


    /**
     * Runs when the panel is disposed. It unsubscribes this controller from the panel's button
     * events and its include and exclude selection events, then removes each listener recorded in
     * editors and empties the map, so a later createPanel call starts without stale entries.
     */
    public void widgetDisposed(DisposeEvent e) {
        if (e.widget instanceof RuleEditorPanel) {
            RuleEditorPanel panel = (RuleEditorPanel) e.widget;
            panel.removeListener(RuleEditorPanel.EVT_ADD_RULE, this);
            panel.removeListener(RuleEditorPanel.EVT_DELETE_RULE, this);
            panel.removeListener(RuleEditorPanel.EVT_RENAME_RULE, this);
            panel.removeListener(RuleEditorPanel.EVT_INCLUDE_ADD_RULE, this);
            panel.removeListener(RuleEditorPanel.EVT_INCLUDE_DELETE_RULE, this);
            panel.removeListener(RuleEditorPanel.EVT_INCLUDE_INCLUDE_ALL_RULE, this);
            panel.removeListener(RuleEditorPanel.EVT_EXCLUDE_ADD_RULE, this);
            panel.removeListener(RuleEditorPanel.EVT_EXCLUDE_REMOVE_RULE, this);
            panel.removeListener(RuleEditorPanel.EVT_INCLUDE_RULE_SELECTED, this);
            panel.removeListener(RuleEditorPanel.EVT_EXCLUDE_RULE_SELECTED, this);


            for (CellEditor cellEditor : editors.keySet()) {
                ICellEditorListener listener = editors.get(cellEditor);
                cellEditor.removeListener(listener);
            }
            editors.clear();

        }

    }

    /**
     * Gives every cell editor its own new listener and records the pair, so that the same instance
     * can be removed later.
     */
    private void attachToCellEditors(List<CellEditor> cellEditors) {
        for (CellEditor cellEditor : cellEditors) {
            ICellEditorListener editor = createEditorListener();
            editors.put(cellEditor, editor);
            cellEditor.addListener(editor);
        }
    }

    private ICellEditorListener createEditorListener() {
        return new ICellEditorListener() {
            public void applyEditorValue() {

            }

            public void cancelEditor() {

            }

            public void editorValueChanged(boolean oldValidState, boolean newValidState) {

            }
        };
    }

    /**
     * Replacing all includes discards the existing ones, so model.includeAll only runs after the
     * user confirms.
     */
    private void doIncludeAddAllRule() {
        if (question("This will remove all 'includes', and replace them with a single rule which includes everything, is this OK?")) {
            model.includeAll();
        }
    }

    /**
     * Shows a yes/no confirmation titled "Please confirm this action". Only a return of 0 counts
     * as yes; any other result declines.
     */
    private boolean question(String question) {
        return SWTDialogs.getInstance().question("Please confirm this action", question,
                SWTDialogs.YES_NO, 0) == 0;
    }

    /**
     * Creates the rule, selects it and immediately opens the rename dialog for it. If the user
     * cancels that dialog, the new rule stays in the model under whatever name addRule gave it.
     */
    private void addNamedRule() {
        NamedRule newRule = model.addRule();
        model.setSelectedRule(newRule);
        renameNamedRule(model.getSelectedRule()); // this will prompt for the name
    }


    /**
     * A rule that still has usages is never deleted: a non-empty usages collection shows the
     * explanatory message and returns before any prompt. An unused rule is removed only after a
     * confirmation that names it through its toString.
     */
    private void deleteNamedRule(NamedRule rule) {
        Collection usages = model.getRuleUsages(rule);
        if (usages.size() > 0) {
            showDeleteErrorMessage(usages);
            return;
        }

        if (question("Are you sure you want to remove the rule '" + rule + "'?")) {
            model.deleteRule(rule);
        }
    }

    /**
     * Does nothing when no rule is selected. The dialog starts with the current name, and its
     * validator rejects only null or empty text, so a single space is accepted. The loop reopens
     * the dialog while the user presses OK (open returns 0) with a name that isRuleNameUnique
     * rejects. A unique name is applied and breaks the loop, and a non-zero result ends it with no
     * change.
     */
    private void renameNamedRule(NamedRule selectedRule) {
        if (selectedRule == null) {
            return;
        }
        InputDialog dialog = SWTDialogs.getInstance().constructInputDialog(
                "Rename rule: " + selectedRule.getName(),
                "Please provide a new name for the rule",
                selectedRule.getName(),
                new IInputValidator() {
                    public String isValid(String newText) {
                        if ((newText == null) || newText.equals("")) {
                            return "The new name cannot be empty";
                        }
                        return null;
                    }

                });

        dialog.setBlockOnOpen(true);
        while (dialog.open() == 0) {

            // When isRuleModified reports true, declining this prompt ends the rename with no
            // change.
            if (isRuleModified()) {
                if (!question("The rule you're renaming is modified. To rename it, I'll first have to save it. Is that OK?")) {
                    return;
                }
            }

            // A duplicate name is not applied; the error is shown and the loop opens the dialog
            // again.
            if (model.isRuleNameUnique(dialog.getValue())) {
                model.renameSelectedRule(dialog.getValue());
                break;
            }
            SWTDialogs.getInstance().showError("That name is alread in use",
                    "Please choose an different name",
                    "A rule already exists with the name " + dialog.getValue());

        }
    }

    /**
     * Builds one message with a tab-indented line per usage, taken from each usage's toString,
     * followed by why deletion is refused and how to proceed. For example, two usages give two
     * indented lines between the header and the closing text.
     */
    private void showDeleteErrorMessage(Collection usages) {
        StringBuffer message = new StringBuffer();
        message.append("This rule is in use in the following jobs:");
        message.append("\n");

        Iterator iterator = usages.iterator();
        while (iterator.hasNext()) {
            message.append("\t");
            message.append(iterator.next().toString());
            message.append("\n");
        }
        message.append("\n");
        message.append("Removing it wil have negative effects on the element(s) mentioned above, therefore this operation is not allowed.\n\n");
        message.append("If you want to remove this rule, please edit these jobs such that they do ");
        message.append("not reference this rule first, then you will be able to complete this operation.");


        SWTDialogs.getInstance().information("Unable to delete the selected rule",
                message.toString(), SWTDialogs.OK, 0);
    }

    /**
     * A first element that is a SingleDirectoryRule goes to editRule, and a NamedRule goes to the
     * model; a null or other element is ignored. The SingleDirectoryRule check comes first, so an
     * element matching both types is handled as a SingleDirectoryRule.
     */
    public void selectionChanged(SelectionChangedEvent event) {
        if (ignoreSelectionEvents) {
            return;
        }
        IStructuredSelection structuredSelection = (IStructuredSelection) event.getSelection();
        Object firstElement = structuredSelection.getFirstElement();

        if (firstElement instanceof SingleDirectoryRule) {
            editRule((SingleDirectoryRule) firstElement);
        } else if (firstElement instanceof NamedRule) {
            model.setSelectedRule((NamedRule) firstElement);
        }
    }

    private boolean isRuleModified() {
        return false;
    }


    public void editRule(SingleDirectoryRule rule) {
    }

    public boolean isSelectedRuleModified() {
        return false;
    }

    /**
     * Builds an 800x600 child of the parent's shell and opens EditorDialog on it, blocking until
     * the dialog closes. Rule changes reach the BackupSystem only when open returns 0. The finally
     * block disposes the shell whether the dialog was accepted, cancelled or threw.
     */
    public void showEditor(Composite parent) throws SubjectException {
        Shell shell = new Shell(parent.getShell());
        shell.setText("Global Rule Editor");
        shell.setSize(800, 600);
        try {
            Dialog editorDialog = new EditorDialog(shell);
            editorDialog.setBlockOnOpen(true);
            int result = editorDialog.open();
            if (result == 0) {
                applyRuleChangesToSystem();
            }
        } finally {
            shell.dispose();
        }
    }



    /**
     * Hands the model's full list of named rules, together with its replacement map, to the backup
     * system in one call.
     */
    public void applyRuleChangesToSystem() {
        backupSystem.replaceRules(model.getNamedRules(), model.getRuleReplacementMap());
    }


    /**
     * A modal dialog whose content is a RuleEditorPanel built by createPanel, so the controller
     * stays subscribed to that panel for the dialog's lifetime.
     */
    private class EditorDialog extends Dialog {

        public EditorDialog(Shell shell) {
            super(shell);
            setShellStyle(SWT.OK
                    | SWT.CLOSE | SWT.BORDER | SWT.RESIZE
                    | SWT.TITLE | SWT.APPLICATION_MODAL);
        }

        /**
         * The dialog area is disposed before the standard close runs. Disposing it takes the panel
         * inside it down too, which notifies this controller's widgetDisposed.
         */
        public boolean close() {
            getDialogArea().dispose();
            return super.close();

        }

        /**
         * createPanel's checked SubjectException cannot pass through this override, so it is
         * wrapped in a RuntimeException.
         */
        protected Control createDialogArea(Composite parent) {
            try {
                return createPanel((Composite) super.createDialogArea(parent));
            } catch (SubjectException e) {
                throw new RuntimeException(e);
            }
        }
    }


}
