package tcdc.da4.console.model;

import java.util.Map;

import tcdc.da4.beans.rules.Evaluatable;
import tcdc.da4.beans.rules.NamedRule;
import tcdc.da4.server.interfaces.RuleManipulator;
import tcdc.da4.util.Subject;

/**
 * Combines rule manipulation with Subject so views can register as observers of it. Include and
 * exclude changes act on the current rule.
 */
public interface GUIRuleManipulator extends RuleManipulator, Subject {
	void includeAll();
	void addIncludeToCurrentRule();
	void addExcludeToCurrentRule();
	void removeIncludeExpression(Evaluatable selectedIncludeExpression);
	void removeExcludeExpression(Evaluatable selectedExcludeExpression);
	void renameSelectedRule(String name);
	NamedRule getSelectedRule();
	void setSelectedRule(NamedRule rule);
	Evaluatable getSelectedInclude();
	void setSelectedInclude(Evaluatable evaluatable);
	Evaluatable getSelectedExclude();
	void setSelectedExclude(Evaluatable evaluatable);
	NamedRule addRule();
	void deleteRule(NamedRule selectedRule);
	/**
	 * getRuleReplacementMap reports renames as old name to new name.
	 */
	void takeSnapshotOfRules();
	/**
	 * @return Map where the key is the name of a rule, and the value is the renamed name of the rule
	 */
	Map<String, String> getRuleReplacementMap();
	/**
	 * Determines if a particular name has already been used by a rule in the system.
	 * @param name the name to test for uniqueness
	 * @return TRUE if the name isn't used, or FALSE if it is being used.
	 */
	boolean isRuleNameUnique(String name);
}
