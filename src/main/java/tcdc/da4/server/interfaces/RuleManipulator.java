/*
 * Adds a query listing, as strings, where a named rule is used.
 */
package tcdc.da4.server.interfaces;

import java.util.Collection;

import tcdc.da4.beans.rules.NamedRule;

public interface RuleManipulator extends RuleSelection {

	Collection<String> getRuleUsages(NamedRule rule);
	
}
