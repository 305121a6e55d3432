/*
 * Keeps an editable working copy of the backup system's named rules, so edits can be made and
 * later applied or dropped without touching the system's own list. takeSnapshotOfRules fills that
 * copy by deep cloning and resets the rename record. Add, delete, rename and the include and
 * exclude edits then act on the copy and on the selected rule. Each change is sent to observers
 * through doNotify, as a NamedRuleModelChangeImpl carrying the affected object. The rename map
 * links each rule's first name in the session to its current name, which getRuleUsages needs when
 * it asks the system about usages.
 */
package tcdc.da4.console.gui.components.job.panels;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import tcdc.common.util.ClonerImpl;
import tcdc.da4.beans.rules.Evaluatable;
import tcdc.da4.beans.rules.NamedRule;
import tcdc.da4.beans.rules.SingleDirectoryRule;
import tcdc.da4.console.model.GUIRuleManipulator;
import tcdc.da4.console.model.server.BackupSystem;
import tcdc.da4.event.NamedRuleModelChangeImpl;
import tcdc.da4.factory.ObjectFactory;
import tcdc.da4.util.DefaultSubjectImpl;

/**
 * This is a model for a view that works with named rules
 * 
 */

public class BackupSystemRuleEditorModel extends DefaultSubjectImpl implements GUIRuleManipulator {

    private BackupSystem system;

    /**
     * The selected rule; include-all, the include and exclude edits and renaming all dereference
     * it, so a rule must be selected before calling them.
     */
    private NamedRule rule;

    /**
     * Empty until takeSnapshotOfRules runs; getNamedRules returns this list itself, so callers
     * that add to it change the working copy directly.
     */
    private List<NamedRule> copyOfRules = new ArrayList<NamedRule>();

    /**
     * Maps a rule's first name in this session to its current name, with one entry per renamed
     * rule however many times it is renamed.
     */
    private Map<String, String> replacementMap = new HashMap<String, String>();

    private ClonerImpl cloner = new ClonerImpl();

    private Evaluatable selectedExclude;

    private Evaluatable selectedInclude;

    public BackupSystemRuleEditorModel(BackupSystem system)
    {
        this.system = system;
    }

    /**
     * This method will take a snapshot of the current rules and names, and make a copy so that
     * temporary changes can be made.
     * 
     */
    public void takeSnapshotOfRules()
    {
        try
        {
            // The deep clone keeps edits away from the system's rules; the system's list must be
            // Serializable for the cast to succeed, and a cloning failure is rethrown unchecked.
            copyOfRules = (List<NamedRule>) cloner.deepClone((Serializable) system.getNamedRules());
        }
        catch (IOException e)
        {
            throw new RuntimeException("Unable to clone the rules", e);
        }

        // Renames recorded against an earlier snapshot do not apply to the fresh copy.
        replacementMap.clear();
    }

    /**
     * Adds a new rule with the default name of "New Rule". If that name is taken, a number is
     * appended to the name (ie: New Rule 2)
     * 
     * @return the new named rule
     */

    public NamedRule addRule()
    {
        String name = "New Rule";
        int counter = 2;
        // The first free name of "New Rule", "New Rule 2", "New Rule 3" and so on.
        while (!isRuleNameUnique(name))
        {
            name = "New Rule " + counter;
            ++counter;
        }
        NamedRule rule = null;
        try
        {
            // Every new rule starts with the factory's "Include All" statement; any failure to
            // build it is rethrown unchecked.
            rule = new NamedRule(name, (ObjectFactory.getInstance()).getStatement("Include All"));
        }
        catch (Exception e)
        {
            throw new RuntimeException("Unable to create the rule with statement 'include all'", e);
        }
        getNamedRules().add(rule);
        doNotify(this, new NamedRuleModelChangeImpl(1, rule));
        return rule;
    }

    /**
     * deletes a rule
     * 
     * @param ruleToRemove
     */

    public void deleteRule(NamedRule ruleToRemove)
    {
        // The index is read before removal so that the rule sliding into the freed slot becomes
        // the selection; for example, deleting the third of three rules leaves two and selects the
        // new last one.
        int index = getNamedRules().indexOf(ruleToRemove);
        // A rule that is not in the working copy causes no event and leaves the selection
        // unchanged.
        if (copyOfRules.remove(ruleToRemove))
        {
            doNotify(this, new NamedRuleModelChangeImpl(2,
                    ruleToRemove));

            // Selects null when the list is now empty.
            setSelectedRule((NamedRule) getNextElementToSelect(index, getNamedRules()));
        }
    }

    public List<NamedRule> getNamedRules()
    {
        return copyOfRules;
    }

    public Collection<String> getRuleUsages(NamedRule selectedRule)
    {
        // Usages come from the system, not from the working copy; the system knows a rule renamed
        // here by the name it had before.
        for (Map.Entry<String, String> entry : replacementMap.entrySet())
        {
            if (entry.getValue().equals(selectedRule.getName()))
            {
                // The lookup rule carries the original name together with the current statement.
                return system.getRuleUsages(new NamedRule(entry.getKey(), selectedRule.getStatement()));
            }
        }
        return system.getRuleUsages(selectedRule);
    }

    public boolean isRuleNameUnique(String newName)
    {
        // The comparison is exact and case-sensitive, and only the working copy is checked.
        for (NamedRule rule : getNamedRules())
        {
            if (rule.getName().equals(newName))
            {
                return false;
            }
        }

        return true;
    }

    /**
     * Adds a named rule to a source rule
     * 
     * @param rule
     * @param selectedRule
     */

    public boolean addNamedRuleToRule(SingleDirectoryRule rule, NamedRule selectedRule)
    {
        Collection<NamedRule> rules = rule.getNamedRules();

        // Refuses duplicates: when the source rule already holds this named rule, it returns false
        // and leaves the rule unchanged.
        if (!rules.contains(selectedRule))
        {
            return rules.add(selectedRule);
        }

        return false;
    }

    public boolean removeNamedRuleFromRule(SingleDirectoryRule rule, NamedRule selectedRule)
    {
        Collection<NamedRule> rules = rule.getNamedRules();

        return rules.remove(selectedRule);
    }

    public void setSelectedRule(NamedRule selectedRule)
    {
        this.rule = selectedRule;
        // Observers are notified even for null, which the delete path passes when nothing is left.
        doNotify(this, new NamedRuleModelChangeImpl(3,
                selectedRule));
    }

    public NamedRule getSelectedRule()
    {
        return (this.rule);
    }

    public Evaluatable getSelectedExclude()
    {
        return selectedExclude;
    }

    public Evaluatable getSelectedInclude()
    {
        return selectedInclude;
    }

    public void setSelectedExclude(Evaluatable exclude)
    {
        this.selectedExclude = exclude;
        doNotify(this, new NamedRuleModelChangeImpl(7, exclude));
    }

    public void setSelectedInclude(Evaluatable include)
    {
        this.selectedInclude = include;
        doNotify(this, new NamedRuleModelChangeImpl(5, include));
    }

    public void includeAll()
    {
        getSelectedRule().getStatement().includeAll();
        sendRefreshEvent(getSelectedRule());
    }

    private void sendRefreshEvent(Object data)
    {
        doNotify(this, new NamedRuleModelChangeImpl(4, data));
    }

    public void addIncludeToCurrentRule()
    {
        // addOrToInclude returns the new part; the refresh event goes out before the selection
        // event, so observers see the updated statement before being asked to select the new part.
        Evaluatable expression = getSelectedRule().getStatement().addOrToInclude();
        sendRefreshEvent(getSelectedRule());
        setSelectedInclude(expression);
    }

    public void addExcludeToCurrentRule()
    {
        Evaluatable expression = getSelectedRule().getStatement().addOrToExclude();
        sendRefreshEvent(getSelectedRule());
        setSelectedExclude(expression);
    }

    public void removeIncludeExpression(Evaluatable selectedExpression)
    {
        // getParts(true) gives the include parts and getParts(false) the exclude parts. The index
        // is taken before removal so the neighbour that takes the removed part's place is selected
        // next, or null when none remain.
        int index = getSelectedRule().getStatement().getParts(true).indexOf(selectedExpression);

        getSelectedRule().getStatement().removeIncludeExpression(selectedExpression);
        sendRefreshEvent(getSelectedRule());

        List parts = getSelectedRule().getStatement().getParts(true);
        setSelectedInclude((Evaluatable) getNextElementToSelect(index, parts));
    }

    public void removeExcludeExpression(Evaluatable selectedExpression)
    {
        int index = getSelectedRule().getStatement().getParts(false).indexOf(selectedExpression);

        getSelectedRule().getStatement().removeExcludeExpression(selectedExpression);
        sendRefreshEvent(getSelectedRule());

        List parts = getSelectedRule().getStatement().getParts(false);
        setSelectedExclude((Evaluatable) getNextElementToSelect(index, parts));
    }

    public void renameSelectedRule(String newName)
    {
        // If the selected rule already has an entry, only its value changes, so the key stays the
        // original name; renaming A to B records A→B, and renaming it again to C gives A→C rather
        // than adding B→C.
        for (Iterator iter = replacementMap.keySet().iterator(); iter.hasNext();)
        {
            String key = (String) iter.next();
            if (replacementMap.get(key).equals(rule.getName()))
            {
                replacementMap.put(key, newName);
                rule.setName(newName);
                sendRefreshEvent(getSelectedRule());
                return;
            }
        }

        // A first rename records the rule's current name as the key, including the name of a rule
        // added in this session.
        replacementMap.put(rule.getName(), newName);
        rule.setName(newName);
        sendRefreshEvent(getSelectedRule());
    }

    /**
     * Returns the live map, not a copy.
     */
    public Map<String, String> getRuleReplacementMap()
    {
        return replacementMap;
    }

    private Object getNextElementToSelect(int previousSelectionIndex, List things)
    {
        // Returns null when the item was not found (index -1) or the list is empty; otherwise it
        // clamps the old index to the last valid position, so index 3 in a list of three becomes
        // 2.
        if (previousSelectionIndex != -1 && things.size() > 0)
        {
            previousSelectionIndex = Math.min(things.size() - 1, previousSelectionIndex);
            return (things.get(previousSelectionIndex));
        }

        return null;
    }
}
