/*
 * Shows a cron recurrence's selected days as a CronRecurrenceGroup, reading and writing that day
 * flag array directly.
 */
package tcdc.da4.console.gui.components.job.components;

import org.eclipse.swt.widgets.Composite;

import tcdc.da4.beans.job.recurrence.CronRecurrence;
import tcdc.da4.console.model.JobEditingModel;

public class DaysCronRecurrenceGroup extends CronRecurrenceGroup
{
    public DaysCronRecurrenceGroup(Composite parent, JobEditingModel model)
    {
        super(parent, model, "Days");
    }
    
    /**
     * Labels are one-based, so array index 0 shows as 1 and index 30 as 31.
     */
    protected String getLabelForItemAtIndex(int i)
    {
        return (1 + i) + "";
    }
    
    protected boolean[] getModelAsBitArray(CronRecurrence recurrence)
    {
        return recurrence.getSelectedDays();
    }
    
    protected void setModelFromBitArray(CronRecurrence recurrence, boolean[] data)
    {
        recurrence.setSelectedDays(data);
    }
}
