/*
 * Installs a new list of named rules on the server, then rebinds each named rule held by every
 * job's single-directory rules to a member of that new list. The replacement map, keyed by old
 * rule name, can give a rule a new name. Rules without an entry are looked up under their own
 * name. Every lookup must find a rule in the new list, or the transaction throws.
 */
package tcdc.da4.server.ejb.transactions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.prevayler.Transaction;

import tcdc.da4.beans.job.Job;
import tcdc.da4.beans.rules.NamedRule;
import tcdc.da4.beans.rules.SingleDirectoryRule;
import tcdc.da4.server.ejb.services.ServerData;

public class ReplaceRulesTransaction implements Transaction {

	private static final long serialVersionUID = 1L;

	private final List<NamedRule> newRules;

	private final Map ruleReplacementMap;
	
	public ReplaceRulesTransaction(List<NamedRule> newRules, Map ruleReplacementMap) {
		this.newRules = newRules;
		this.ruleReplacementMap = ruleReplacementMap;
	}
	
	public void executeOn(Object system, Date date) {
		ServerData server = (ServerData) system;
		
		// this is the easy part ...
		server.setNamedRules(newRules);
		
		// this is the hard part ...
		for (Iterator iterator = server.getJobs().iterator(); iterator
				.hasNext();) {
			Job job = (Job) iterator.next();
			
			replaceRulesForJob(job);
		}
		
	}

	private void replaceRulesForJob(Job job) {
		for (Iterator iterator = job.getRules().iterator(); iterator
				.hasNext();) {
			SingleDirectoryRule singleDirectoryRule = (SingleDirectoryRule) iterator.next();
			
			// we can't use the same collection as the replacer will 
			// remove rules from it while we are iterating
			// over it.
			Collection originalRuleList = new ArrayList(singleDirectoryRule.getNamedRules());
			
			replaceRulesInSDR(singleDirectoryRule, originalRuleList);
		}
	}

	/**
	 * Each rule is removed and then its replacement is added. For example, a held rule "daily"
	 * mapped to "nightly" is dropped and the new list's "nightly" object is added. An unmapped
	 * "weekly" is swapped for the new list's "weekly" object.
	 */
	private void replaceRulesInSDR(SingleDirectoryRule singleDirectoryRule, Collection<NamedRule> namedRules) {
		for (NamedRule ruleInJob : namedRules) {
			NamedRule replacement = getReplacementFor(ruleInJob);
			
			singleDirectoryRule.getNamedRules().remove(ruleInJob);
			singleDirectoryRule.getNamedRules().add(replacement);
		}
	}

	private NamedRule getReplacementFor(NamedRule ruleInJob) {
		// A null map means no rule is renamed.
		if(ruleReplacementMap != null && ruleReplacementMap.containsKey(ruleInJob.getName())) {
			// this will have a different name than in the job
			return findRuleNamed(ruleReplacementMap.get(ruleInJob.getName()).toString());
		} else {
			return findRuleNamed(ruleInJob.getName());
		}
	}

	private NamedRule findRuleNamed(String wantedName) {
		for (NamedRule rule : newRules) {
			if(rule.getName().equals(wantedName)) {
				return rule;
			}
		}
		
		// Reached when neither the mapped name nor the original name is in the new list. By then
		// setNamedRules and the jobs already processed have been changed.
		throw new RuntimeException("Unable to find rule with name " + wantedName);
	}
	
}
