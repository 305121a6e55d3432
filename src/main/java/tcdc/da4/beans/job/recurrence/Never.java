/*
 * Stands for a job that does not repeat: it never reports an occurrence, has no properties to
 * watch, and every instance equals every other.
 */
package tcdc.da4.beans.job.recurrence;

import java.beans.PropertyChangeListener;
import java.util.Calendar;

public class Never implements Recurrence
{
    private static final long serialVersionUID = 1L;

    public boolean occursBetween(final Calendar upperBound)
    {
        return false;
    }

    /**
     * Returns null, so callers of nextOccurrence must handle a missing next date.
     */
    public Calendar nextOccurrence()
    {
        return null;
    }

    public String getDescription()
    {
        return toString();
    }

    /**
     * Listeners are neither stored nor notified, since no state here ever changes.
     */
    public void addPropertyChangeListener(final PropertyChangeListener observer)
    {
    }
    public void removePropertyChangeListener(final PropertyChangeListener observer)
    {
    }

    @Override
    public String toString()
    {
        final StringBuffer buffer = new StringBuffer();

        buffer.append("[Never]");

        return buffer.toString();
    }
    @Override
    public int hashCode()
    {
        // Always 31*1+1 = 32, matching the rule that all instances are equal.
        int hashCode = 1;

        hashCode = 31 * hashCode + 1;

        return hashCode;
    }
    @Override
    public boolean equals(final Object o)
    {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        if (o.getClass() != getClass()) {
            return false;
        }

        return true;
    }

}
