/*
 * Signals a recurrence failure as an EventException, so handlers of that type also catch it; both
 * constructors pass straight to the superclass.
 */
package tcdc.da4.beans.job.recurrence;

import tcdc.da4.beans.scheduling.EventException;

public class RecurrenceException extends EventException
{
    private static final long serialVersionUID = 1L;

    public RecurrenceException(final String msg)
    {
        super(msg);
    }

    public RecurrenceException(final String message, final Throwable cause)
    {
        super(message, cause);
    }

}
