/*
 * Gives read access to the list of named rules only.
 */
package tcdc.da4.server.interfaces;

import java.util.List;

import tcdc.da4.beans.rules.NamedRule;

public interface RuleSelection {

	public List<NamedRule> getNamedRules();
	
}
