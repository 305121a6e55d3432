/*
 * Builds the flat row list a viewer shows for the job being edited. It gathers the parts that
 * every named rule of every directory rule returns for getParts(true), sorts them and heads them
 * "Include if:", then appends a blank row, "Exclude if:" and the sorted getParts(false) parts.
 */
package tcdc.da4.console.gui.components.job.panels;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

import tcdc.da4.beans.job.Job;
import tcdc.da4.beans.rules.NamedRule;
import tcdc.da4.beans.rules.SingleDirectoryRule;
import tcdc.da4.beans.rules.gen.SimpleNodeComparator;
import tcdc.da4.console.model.JobEditingModel;

class AllNamedRuleContentProvider implements IStructuredContentProvider {

	private final JobEditingModel model;
	private SimpleNodeComparator simpleNodeComparator = new SimpleNodeComparator();
	
	public AllNamedRuleContentProvider(JobEditingModel model) {
		this.model = model;
	}

	/**
	 * The input element is never read; the job is fetched from the model on each call, so a
	 * refresh shows the current edits.
	 */
	public Object[] getElements(Object inputElement) {
		
		// Get the job being edited
		Job jobBeingEdited = model.getJobBeingEdited();
		if (jobBeingEdited == null) {
			// With no job being edited the viewer gets an empty table.
			return new Object[] {};
		}
		
		// Iterate through all of the contained rules, and their
		// named rules to obtain all of the include elements
		// for each of the rules.
		Collection<SingleDirectoryRule> rules = jobBeingEdited.getRules();
		List<Comparable> allAppliedRules = new ArrayList<Comparable>();
		for (SingleDirectoryRule singleDirRule : rules) {
			Collection<NamedRule> namedRules = singleDirRule.getNamedRules();
			Iterator<NamedRule> namedRuleIter = namedRules.iterator();
			while(namedRuleIter.hasNext()){
				NamedRule rule = namedRuleIter.next();
				List<Comparable> parts = rule.getParts(true);
				allAppliedRules.addAll(parts);
			}
		}
		// Sorting happens before any header is inserted, so the comparator only ever sees rule
		// parts.
		Collections.sort(allAppliedRules, simpleNodeComparator);
		
		// Each header is added only when its section has rows. For example, with zero include
		// parts and two exclude parts, the result is "", "Exclude if:", p1, p2.
		if (allAppliedRules.size() > 0) {
			allAppliedRules.add(0, "Include if:");
		}
		
		List<Comparable> excluded = new ArrayList<Comparable>();
		for (SingleDirectoryRule singleDirRule : rules) {
			Collection<NamedRule> namedRules = singleDirRule
					.getNamedRules();
			Iterator<NamedRule> namedRuleIter = namedRules.iterator();
			while (namedRuleIter.hasNext()) {
				NamedRule rule = namedRuleIter.next();
				List<Comparable> parts = rule.getParts(false);
				excluded.addAll(parts);
			}
			Collections.sort(excluded, simpleNodeComparator);
		}
		
		if(excluded.size() > 0){
			allAppliedRules.add("");
			allAppliedRules.add("Exclude if:");
			allAppliedRules.addAll(excluded);
		}
		
		
		
		return allAppliedRules.toArray();
	}
	

	public void dispose() {
		
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		
	}

}
