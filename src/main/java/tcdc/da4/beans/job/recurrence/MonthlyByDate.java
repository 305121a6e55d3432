package tcdc.da4.beans.job.recurrence;

import java.util.Calendar;

/**
 * Fires every getRecurrenceInterval() months on day getDayOfMonth() at the hour and minute of
 * getTime().
 */
public class MonthlyByDate extends Monthly {

    private static final long serialVersionUID = 1L;

    /**
     * Moves the last occurrence on by the interval in whole months and sets the day. A day the
     * month does not have (e.g. 31 in April) becomes its last day. Equality and hash are those of
     * Monthly, which also compares the class.
     */
    public Calendar nextOccurrence() {
        Calendar result = super.nextOccurrence();
        result.set(Calendar.DAY_OF_MONTH, 1);
        result.add(Calendar.MONTH, getRecurrenceInterval());
        result.set(Calendar.DAY_OF_MONTH, Math.min(Math.max(getDayOfMonth(), 1), result.getActualMaximum(Calendar.DAY_OF_MONTH)));
        return result;
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("[MonthlyByDate:");
        buffer.append(" dayOfMonth: ");
        buffer.append(getDayOfMonth());
        buffer.append("]");
        return buffer.toString();
    }
}
