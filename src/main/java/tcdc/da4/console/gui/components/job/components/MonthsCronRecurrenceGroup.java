/*
 * Shows a cron recurrence's selected months as a CronRecurrenceGroup, labelled with month names
 * instead of numbers.
 */
package tcdc.da4.console.gui.components.job.components;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.eclipse.swt.widgets.Composite;

import tcdc.da4.beans.job.recurrence.CronRecurrence;
import tcdc.da4.console.model.JobEditingModel;

public class MonthsCronRecurrenceGroup extends CronRecurrenceGroup
{
    public MonthsCronRecurrenceGroup(Composite parent, JobEditingModel model)
    {
        super(parent, model, "Months");
    }
    
    protected String getLabelForItemAtIndex(int i)
    {
        // The MMMM pattern yields the full month name in the default locale; a new formatter and
        // calendar are made on each call.
        SimpleDateFormat formatter = new SimpleDateFormat("MMMM");
        Calendar cal = Calendar.getInstance();
        // Avoid rolling into the next month when today's day doesn't exist in month i
        cal.set(Calendar.DAY_OF_MONTH, 1);
        // Calendar months are zero-based, so index 0 labels January and 11 December.
        cal.set(Calendar.MONTH, i);
        return formatter.format(cal.getTime());
    }
    
    protected boolean[] getModelAsBitArray(CronRecurrence recurrence)
    {
        return recurrence.getSelectedMonths();
    }
    
    protected void setModelFromBitArray(CronRecurrence recurrence, boolean[] data)
    {
        recurrence.setSelectedMonths(data);
    }
}
