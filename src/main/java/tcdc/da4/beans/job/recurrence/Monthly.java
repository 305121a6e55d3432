/*
 * Holds the day-of-month setting shared by monthly recurrences, on top of the inherited bounded
 * recurrence state. Each change is announced through the inherited property change support with
 * its old and new values. Equality and hashing extend the superclass versions with this one field.
 */
package tcdc.da4.beans.job.recurrence;

import java.beans.PropertyChangeSupport;

public abstract class Monthly extends BoundedRecurrence
{
    private static final long serialVersionUID = 1L;

    private int dayOfMonth;

    /**
     * PropertyChangeSupport fires nothing when the old and new int values are equal, so setting
     * the same day twice notifies listeners once.
     */
    public void setDayOfMonth(final int newDay)
    {
        final PropertyChangeSupport propertySupport = getPropertySupport();
        final int oldDayOfMonth = this.dayOfMonth;
        this.dayOfMonth = newDay;
        propertySupport.firePropertyChange("dayOfMonth", oldDayOfMonth, newDay);
    }

    public int getDayOfMonth()
    {
        return dayOfMonth;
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
        final Monthly castedObj = (Monthly)o;
        // Attributes
        if (dayOfMonth != castedObj.dayOfMonth) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode()
    {
        // Mixes in a constant 1 and then the day: for superclass hash h and day 15 the result is
        // 31*(31*h+1)+15.
        int hashCode = super.hashCode();

        hashCode = 31 * hashCode + 1;
        hashCode = 31 * hashCode + dayOfMonth;

        return hashCode;
    }

    @Override
    public String toString()
    {
        final StringBuffer buffer = new StringBuffer();

        buffer.append("[Monthly:");
        buffer.append(" serialVersionUID: ");
        buffer.append(serialVersionUID);
        buffer.append(" dayOfMonth: ");
        buffer.append(dayOfMonth);
        buffer.append("]");

        return buffer.toString();
    }

}
