/*
 * Collects the outcome of a run: start and end times as epoch milliseconds, lists of errors,
 * warnings, skipped files and messages, and a duration derived from the two times. Subclasses fill
 * the protected fields directly, while the add methods append entries. Equality and hashing look
 * only at the runtime class and the errors list, so two runs with equal errors but different times
 * or messages compare equal.
 */
package tcdc.da4.beans.job.statistics;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import tcdc.da4.beans.rules.MutableURI;
import tcdc.da4.util.Formatter;

public abstract class AbstractStatistics implements Statistics
{
    private static final long     serialVersionUID = 1L;
    /**
     * Milliseconds since the epoch; left at 0 until set, which getStart turns into a Calendar at
     * the epoch and NamedList reports as a failed start.
     */
    protected long                startTimestamp;
    protected long                endTimestamp;
    protected List<ListEntry>     errors           = new ArrayList<ListEntry>();
    protected List<ListEntry>     warnings         = new ArrayList<ListEntry>();
    protected List<String>        skippedFiles     = new ArrayList<String>();
    private List<String>          messages         = new ArrayList<String>();

    /**
     * Returns the live list, so changes made by a caller show up here.
     */
    public List getErrors()
    {
        return errors;
    }

    public List<String> getSkippedFiles()
    {
        return skippedFiles;
    }

    public long getNumberOfSkippedFiles()
    {
        return skippedFiles.size();
    }

    public void addError(final String text,
        final Throwable ex)
    {
        errors.add(new ListEntry(text, ex));
    }

    /**
     * The destination's text is prefixed so the entry names it; a null destLoc makes toString
     * throw NullPointerException.
     */
    public void addError(final MutableURI destLoc,
        final Throwable ex)
    {
        errors.add(new ListEntry("For destination " + destLoc.toString(), ex));
    }

    public void addError(final String text)
    {
        errors.add(new ListEntry(text, null));
    }

    @Override
    public boolean equals(final Object o)
    {
        if (this == o) {
            return true;
        }
        // Class
        if (o == null) {
            return false;
        }
        if (o.getClass() != getClass()) {
            return false;
        }
        final AbstractStatistics castedObj = (AbstractStatistics)o;
        // Attributes
        if (errors == null ? castedObj.errors != null
            : !errors.equals(castedObj.errors)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode()
    {
        int hashCode = 1;

        hashCode = 31 * hashCode + 1;
        hashCode =
            31 * hashCode
                + (errors == null ? 0
                                 : errors.hashCode());

        return hashCode;
    }

    @Override
    public String toString()
    {
        final StringBuffer buffer = new StringBuffer();

        buffer.append("[AbstractStatistics:");
        buffer.append(" errors: ");
        buffer.append(errors);
        buffer.append("]");

        return buffer.toString();
    }

    public Calendar getEnd()
    {
        return getCalendarFromTimestamp(endTimestamp);
    }

    private Calendar getCalendarFromTimestamp(final long timestamp)
    {
        // A new Calendar in the default time zone on each call, so callers can change it without
        // touching this object.
        final Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timestamp);
        return cal;
    }

    public Calendar getStart()
    {
        return getCalendarFromTimestamp(startTimestamp);
    }

    public long getDuration()
    {
        if (getStart() != null && getEnd() != null) {
            // Whole seconds, truncated and never negative: start 1000 and end 4500 give 3500/1000
            // = 3, and an end before the start gives 0.
            return Math.max(
                0,
                (getEnd().getTime().getTime() - getStart().getTime().getTime())
                    / 1000);
        }
        return 0;
    }

    public void addMessage(final String string)
    {
        // Called for its side effect of creating the list when the field is null, before the add.
        getMessages();
        messages.add(Formatter.format(string));
    }

    public List<String> getMessages()
    {
        if (messages == null) {
            messages = new ArrayList<String>();
        }
        return messages;
    }

    public List<ListEntry> getWarnings()
    {
        if (warnings == null) {
            warnings = new ArrayList<ListEntry>();
        }
        return warnings;
    }

}
