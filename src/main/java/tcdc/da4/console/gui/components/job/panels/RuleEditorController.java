package tcdc.da4.console.gui.components.job.panels;

import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

import tcdc.da4.beans.rules.SingleDirectoryRule;
import tcdc.da4.util.SubjectException;

/**
 * Contract for a controller that builds a rule editor panel and reacts to its widget, selection
 * and dispose events.
 */
public interface RuleEditorController {
    /**
     * Fails with SubjectException; the same applies to showEditor.
     */
    public RuleEditorPanel createPanel(Composite parent) throws SubjectException;

    public void handleEvent(Event event);

    public void widgetDisposed(DisposeEvent e);

    /**
     * To change the selection of rules
     * @param event
     */
    public void selectionChanged(SelectionChangedEvent event);

    /**
     * to edit the selected rule
     * @param selectedRule
     */
    public void editRule(SingleDirectoryRule selectedRule);

    /**
     * to determine if we've just modified the rule list
     * 
     * @return true if modified
     */

    public boolean isSelectedRuleModified();

    public void showEditor(Composite parent) throws SubjectException;

    public void applyRuleChangesToSystem();
}
