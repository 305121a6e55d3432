package tcdc.da4.console.gui.components.job.components;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.eclipse.swt.widgets.Composite;

import tcdc.da4.beans.job.recurrence.CronRecurrence;
import tcdc.da4.console.model.JobEditingModel;

/**
 * Renders a group that allows the selection of days of the week to be
 * represented in the cron recurrence.
 */
public class WeekdaysCronRecurrenceGroup extends CronRecurrenceGroup{

	/**
	 * @param parent
	 * @param model
	 */
	public WeekdaysCronRecurrenceGroup(Composite parent, JobEditingModel model) {
		// This title is passed to the shared cron recurrence group.
		super(parent, model, "Week days");
	}

	/**
	 * Custom label generation that returns the full name of the corresponding
	 * identifier.
	 * 
	 * @param i The identifier or index of the calendar field corresponding
	 * to this label
	 * 
	 * @return The formatted label for this position.
	 */
	@Override
	protected String getLabelForItemAtIndex(int i) {
		// "EEEE" gives the full weekday name in the default locale.
		SimpleDateFormat dateFormatter = new SimpleDateFormat("EEEE");
		Calendar cal = Calendar.getInstance();
		// Calendar weekdays are 1-based with Sunday as 1, so index 0 is labelled Sunday and index
		// 6 Saturday.
		cal.set(Calendar.DAY_OF_WEEK, i + 1);
		return dateFormatter.format(cal.getTime());
	}

	/**
	 * Returns the bit array that represents the weekday
	 * component of the model.
	 * 
	 * @param recurrence The recurrence whose weekday fields have
	 * been edited
	 * 
	 * @return The bit array corresponding to the weekday
	 * @see CronRecurrence#getSelectedWeekdays()
	 */
	@Override
	protected boolean[] getModelAsBitArray(CronRecurrence recurrence) {
		// Entry i of this array belongs to the label built for index i, so the two orders must
		// match.
		return recurrence.getSelectedWeekdays();
	}

	/**
	 * Updates the model based on this change to the data.
	 * 
	 * @param recurrence The recurrence whose weekday fields have
	 * been edited
	 * 
	 * @param data The bit array that represents the changed
	 * values.
	 * 
	 * @see CronRecurrence#setSelectedWeekdays(boolean[])
	 */
	@Override
	protected void setModelFromBitArray(CronRecurrence recurrence, boolean[] data) {
		recurrence.setSelectedWeekdays(data);
	}

	@Override
	public void updateFromModel(CronRecurrence recurrence)
	{
		super.updateFromModel(recurrence);
	}
	
}
