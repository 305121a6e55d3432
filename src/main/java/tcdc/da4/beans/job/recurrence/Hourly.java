package tcdc.da4.beans.job.recurrence;

import java.util.Calendar;

/**
 * Fires every getRecurrenceInterval() hours after the last occurrence, at the minute of
 * getTime(); the hour of getTime() is not used.
 */
public class Hourly extends BoundedRecurrence {

    private static final long serialVersionUID = 1L;

    /**
     * Example: last run 14:20, interval 2, time xx:45 gives 16:45 on the same day. Equality and
     * hash are those of BoundedRecurrence, which also compares the class.
     */
    public Calendar nextOccurrence() {
        Calendar result = (Calendar) getLastOccurredOn().clone();
        if (getTime() != null) {
            result.set(Calendar.MINUTE, getTime().get(Calendar.MINUTE));
        }
        result.add(Calendar.HOUR_OF_DAY, getRecurrenceInterval());
        return result;
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("[Hourly:");
        buffer.append(" recurrenceInterval: ");
        buffer.append(getRecurrenceInterval());
        buffer.append("]");
        return buffer.toString();
    }
}
