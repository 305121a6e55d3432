/*
 * Gives the text for each column of a job table: the job name, its rules, and its destinations.
 */
package tcdc.da4.console.model;

import tcdc.da4.beans.job.Job;
import tcdc.da4.util.Formatter;

public class JobLabelProvider extends TableLabelProviderAdapter {

	@Override
	public String getColumnText(Object object, int columnIndex) {
		if (object instanceof Job) {
			Job job = (Job) object;
			// Columns past 2 get an empty string; a non-Job row shows "?? : " followed by its
			// class name.
			if (columnIndex == 0)
				return job.getJobName();
			else if (columnIndex == 1)
				return Formatter.getTextForRules(job);
			else if (columnIndex == 2)
				return Formatter.getTextForDestinations(job);
			else
				return "";
		} else {
			return "?? : " + object.getClass().getName();
		}
	}
}
