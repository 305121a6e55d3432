/*
 * Schedules a recurrence on a chosen weekday, every given number of weeks, using the inherited
 * bounded recurrence state for the starting date and interval. The weekday setter fires a property
 * change, and equality and hashing extend the superclass versions with that weekday.
 */
package tcdc.da4.beans.job.recurrence;

import java.beans.PropertyChangeSupport;
import java.util.Calendar;

public class Weekly extends BoundedRecurrence
{
    private static final long serialVersionUID = 1L;

    /**
     * A Calendar.DAY_OF_WEEK value, such as Calendar.MONDAY (2).
     */
    private int startingOnWeekday;

    public int getStartingOnWeekday()
    {
        return startingOnWeekday;
    }

    public void setStartingOnWeekday(final int startingOnWeekday)
    {
        final PropertyChangeSupport propertySupport = getPropertySupport();
        final int oldStartingOnWeekday = this.startingOnWeekday;
        this.startingOnWeekday = startingOnWeekday;
        propertySupport.firePropertyChange("startingOnWeekday", oldStartingOnWeekday,
            startingOnWeekday);
    }

    @Override
    public Calendar nextOccurrence()
    {
        // With interval 2 and weekday Calendar.FRIDAY, a Monday start moves two weeks ahead and
        // then to the Friday of that week; which days count as that week depends on the calendar's
        // first day of week.
        final Calendar result = super.nextOccurrence();
        result.add(Calendar.WEEK_OF_MONTH, getRecurrenceInterval());
        result.set(Calendar.DAY_OF_WEEK, getStartingOnWeekday());
        // Calendar defers resolving set fields; reading the time here makes the returned object
        // hold the resolved date, so a later set or add by the caller starts from it.
        result.getTime();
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
        final Weekly castedObj = (Weekly)o;
        // Attributes
        if (startingOnWeekday != castedObj.startingOnWeekday) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode()
    {
        int hashCode = super.hashCode();

        hashCode = 31 * hashCode + 1;
        hashCode = 31 * hashCode + startingOnWeekday;

        return hashCode;
    }

    @Override
    public String toString()
    {
        final StringBuffer buffer = new StringBuffer();

        buffer.append("[Weekly:");
        buffer.append(" serialVersionUID: ");
        buffer.append(serialVersionUID);
        buffer.append(" startingOnWeekday: ");
        buffer.append(startingOnWeekday);
        buffer.append("]");

        return buffer.toString();
    }

}
