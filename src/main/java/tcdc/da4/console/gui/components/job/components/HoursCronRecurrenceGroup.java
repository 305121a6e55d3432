/*
 * Shows a cron recurrence's selected hours as a CronRecurrenceGroup with the default zero-based
 * labels, so the first item reads 0; flags go straight to and from the recurrence's hour array.
 */
package tcdc.da4.console.gui.components.job.components;

import org.eclipse.swt.widgets.Composite;

import tcdc.da4.beans.job.recurrence.CronRecurrence;
import tcdc.da4.console.model.JobEditingModel;

public class HoursCronRecurrenceGroup extends CronRecurrenceGroup
{
    public HoursCronRecurrenceGroup(Composite panel, JobEditingModel model)
    {
        super(panel, model, "Hours");
    }
    
    protected boolean[] getModelAsBitArray(CronRecurrence recurrence)
    {
        return recurrence.getSelectedHours();
    }
    
    protected void setModelFromBitArray(CronRecurrence recurrence, boolean[] data)
    {
        recurrence.setSelectedHours(data);
    }
}
