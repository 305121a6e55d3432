/*
 * Checks that a job is complete enough to save. It gathers a readable reason for each failed check
 * and joins them for display. Subclasses supply the job through getJob, so the same checks run on
 * whatever job that returns at the time of the call.
 */
package tcdc.da4.console.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import tcdc.da4.beans.job.Job;
import tcdc.da4.beans.rules.SingleDirectoryRule;
import tcdc.da4.console.gui.valid.ValidationProvider;

public abstract class JobValidationProvider implements ValidationProvider {
	/**
	 * Filled only by isValid, so getReason describes the most recent call.
	 */
	private List<String> reasons = new ArrayList<String>();

	public boolean isValid() {
		// Clearing first stops reasons from an earlier call from piling up.
		reasons.clear();
		// The order of these calls sets the order of the reasons in getReason.
		checkSourceRules();
		checkDestinations();
		checkJobName();
		checkRecurrence();
		return reasons.size() == 0;
	}

	private void checkDestinations() {
		if(getJob().getDestinations() == null || getJob().getDestinations().size()==0){
			reasons.add("You must have at least one destination defined");
		}
	}

	private void checkRecurrence() {
		if(getJob().getRecurrence() == null){
			reasons.add("The job must have a recurrence");
		}
	}

	private void checkJobName() {
		if(getJob().getJobName() == null || getJob().getJobName().equals("")){
			reasons.add("The job must have a name");
		}
	}

	private void checkSourceRules() {
		final Collection<SingleDirectoryRule> rules = getJob().getRules();
		if(rules == null || rules.size() == 0){
			reasons.add("At least one source rule must be provided");
		}else{
			// Adds one reason for each empty source, so two empty sources give the same text
			// twice.
			for (final SingleDirectoryRule source : rules) {
				if(source.getNamedRules().size() == 0){
					reasons.add("Every source must include at least one selection statement");
				}
			}
 		}
	}

	/**
	 * Joins the reasons with ", ", so "A" and "B" give "A, B". With no reasons it gives an empty
	 * string.
	 */
	public String getReason() {
		final StringBuffer buffer = new StringBuffer();
		for (final Iterator iter = reasons.iterator(); iter.hasNext();) {
			final String reason = (String) iter.next();
			buffer.append(reason);
			if (iter.hasNext())
				buffer.append(", ");
		}
		return buffer.toString();
	}

	abstract Job getJob();

}
