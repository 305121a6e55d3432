/*
 * Declares the rule-selection contract for the editing screens: it tracks one selected named rule,
 * lets observers watch it, and adds or removes named rules on a directory source.
 */
package tcdc.da4.console.model;

import tcdc.da4.beans.rules.NamedRule;
import tcdc.da4.beans.rules.SingleDirectoryRule;
import tcdc.da4.server.interfaces.RuleSelection;
import tcdc.da4.util.Subject;

public interface GUIRuleSelection extends RuleSelection, Subject {
	void setSelectedRule(NamedRule rule);
	NamedRule getSelectedRule();
	
	void addNamedRule(SingleDirectoryRule selectedSingleDirectoryRule, NamedRule rule);

	void removeNamedRule(SingleDirectoryRule selectedSingleDirectoryRule, NamedRule selectedNamedRule);

}
