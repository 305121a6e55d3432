/*
 * Shows a cron recurrence's selected minutes as a CronRecurrenceGroup using the default zero-based
 * labels and columns of 12, reading and writing the recurrence's minute flag array directly.
 */
package tcdc.da4.console.gui.components.job.components;

import org.eclipse.swt.widgets.Composite;

import tcdc.da4.beans.job.recurrence.CronRecurrence;
import tcdc.da4.console.model.JobEditingModel;

public class MinutesCronRecurrenceGroup extends CronRecurrenceGroup
{
    public MinutesCronRecurrenceGroup(Composite parent, JobEditingModel model)
    {
        super(parent, model, "Minutes");
    }
    
    protected boolean[] getModelAsBitArray(CronRecurrence recurrence)
    {
        return recurrence.getSelectedMinutes();
    }
    
    protected void setModelFromBitArray(CronRecurrence recurrence, boolean[] data)
    {
        recurrence.setSelectedMinutes(data);
    }
}
