/*
 * Schedules a yearly recurrence on a fixed month, with the day of that month taken from the
 * inherited recurrence interval. The date is placed in the year of the date the superclass
 * returns. It is pushed a year later when its day of the year is not after that of the last
 * occurrence. The month setter fires a property change, and equality adds the month to the
 * superclass comparison.
 */
package tcdc.da4.beans.job.recurrence;

import java.beans.PropertyChangeSupport;
import java.util.Calendar;

public class Yearly extends BoundedRecurrence
{
    private static final long serialVersionUID = 1L;

    /**
     * A zero-based Calendar.MONTH value, so Calendar.MARCH is 2.
     */
    private int month;

    public int getMonth()
    {
        return month;
    }

    public void setMonth(final int month)
    {
        final PropertyChangeSupport propertySupport = getPropertySupport();
        final int oldMonth = this.month;
        this.month = month;
        propertySupport.firePropertyChange("month", oldMonth, month);
    }

    @Override
    public Calendar nextOccurrence()
    {
        final Calendar result = super.nextOccurrence();

        result.set(Calendar.MONTH, getMonth());
        result.set(Calendar.DAY_OF_MONTH, getRecurrenceInterval());
        // Example: month 2 and interval 15 give March 15, day 74 in a non-leap year; if the last
        // occurrence was also on day 74 or later, the result moves to March 15 of the next year.
        if (getLastOccurredOn().get(Calendar.DAY_OF_YEAR) >= result.get(Calendar.DAY_OF_YEAR)) {
            result.getTime();
            result.add(Calendar.YEAR, 1);
        }
        return result;
    }

    @Override
    public boolean equals(final Object o)
    {
        if (this == o) {
            return true;
        }
        // Super
        if (!super.equals(o)) {
            return false;
        }
        // Class
        if (o == null) {
            return false;
        }
        if (o.getClass() != getClass()) {
            return false;
        }
        final Yearly castedObj = (Yearly)o;
        // Attributes
        if (month != castedObj.month) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode()
    {
        int hashCode = super.hashCode();

        hashCode = 31 * hashCode + 1;
        hashCode = 31 * hashCode + month;

        return hashCode;
    }

    @Override
    public String toString()
    {
        final StringBuffer buffer = new StringBuffer();

        buffer.append("[Yearly:");
        buffer.append(" serialVersionUID: ");
        buffer.append(serialVersionUID);
        buffer.append(" month: ");
        buffer.append(month);
        buffer.append("]");

        return buffer.toString();
    }

}
