/*
 * Declares what every schedule provides: a test against an upper-bound Calendar, its next
 * occurrence, a text description and property change listeners.
 */
package tcdc.da4.beans.job.recurrence;

import java.io.Serializable;
import java.util.Calendar;

import tcdc.da4.beans.job.PropertyChangeProvider;

public interface Recurrence extends Serializable, PropertyChangeProvider
{   
    public boolean occursBetween(final Calendar upperBound);
    
    public Calendar nextOccurrence();
    
    public String getDescription();
}
