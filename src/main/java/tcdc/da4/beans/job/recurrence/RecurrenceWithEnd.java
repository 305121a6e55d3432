/*
 * Adds a readable and settable end date to a recurrence.
 */
package tcdc.da4.beans.job.recurrence;

import java.util.Calendar;

public interface RecurrenceWithEnd extends Recurrence
{
    public Calendar getEndsBy();
    public void setEndsBy(final Calendar endsBy);
}
