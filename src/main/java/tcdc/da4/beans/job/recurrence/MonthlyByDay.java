/*
 * Describes a monthly recurrence fixed to a weekday and its ordinal within the month, such as the
 * second Tuesday, stored as Calendar field values. The next occurrence starts from the date the
 * superclass returns and moves forward by the recurrence interval in months. It is then pinned to
 * that weekday and week. Both settings fire property changes like the inherited day of month, and
 * equality adds them to the superclass comparison.
 */
package tcdc.da4.beans.job.recurrence;

import java.beans.PropertyChangeSupport;
import java.util.Calendar;

public class MonthlyByDay extends Monthly
{
    private static final long serialVersionUID = 1L;

    /**
     * Value for Calendar.DAY_OF_WEEK_IN_MONTH; in a GregorianCalendar 1 is the first such weekday
     * of the month and -1 the last.
     */
    private int weekInMonth;
    /**
     * Value for Calendar.DAY_OF_WEEK, such as Calendar.TUESDAY (3).
     */
    private int dayInWeek;

    public int getDayInWeek()
    {
        return dayInWeek;
    }

    public void setDayInWeek(final int dayInWeek)
    {
        final PropertyChangeSupport propertySupport = getPropertySupport();
        final int oldDayInWeek = this.dayInWeek;
        this.dayInWeek = dayInWeek;
        propertySupport.firePropertyChange("dayInWeek", oldDayInWeek, dayInWeek);
    }

    @Override
    public Calendar nextOccurrence()
    {
        final Calendar result = super.nextOccurrence();
        // The two set calls below are resolved together when a field is next read, so with
        // interval 1, weekInMonth 2 and dayInWeek 3, a January date resolves to the second Tuesday
        // of February. The inherited day of month takes no part here.
        result.add(Calendar.MONTH, getRecurrenceInterval());
        result.set(Calendar.DAY_OF_WEEK, getDayInWeek());
        result.set(Calendar.DAY_OF_WEEK_IN_MONTH, getWeekInMonth());
        return result;
    }

    public int getWeekInMonth()
    {
        return weekInMonth;
    }

    public void setWeekInMonth(final int weekInMonth)
    {
        final PropertyChangeSupport propertySupport = getPropertySupport();
        final int oldWeekInMonth = this.weekInMonth;
        this.weekInMonth = weekInMonth;
        propertySupport.firePropertyChange("weekInMonth", oldWeekInMonth, weekInMonth);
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
        final MonthlyByDay castedObj = (MonthlyByDay)o;
        // Attributes
        if (weekInMonth != castedObj.weekInMonth) {
            return false;
        }
        if (dayInWeek != castedObj.dayInWeek) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode()
    {
        int hashCode = super.hashCode();

        hashCode = 31 * hashCode + 1;
        hashCode = 31 * hashCode + weekInMonth;
        hashCode = 31 * hashCode + dayInWeek;

        return hashCode;
    }

    @Override
    public String toString()
    {
        final StringBuffer buffer = new StringBuffer();

        buffer.append("[MonthlyByDay:");
        buffer.append(" serialVersionUID: ");
        buffer.append(serialVersionUID);
        buffer.append(" weekInMonth: ");
        buffer.append(weekInMonth);
        buffer.append(" dayInWeek: ");
        buffer.append(dayInWeek);
        buffer.append("]");

        return buffer.toString();
    }

}
