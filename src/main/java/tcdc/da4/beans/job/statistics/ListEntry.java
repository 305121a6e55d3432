/*
 * Pairs a text with an optional Throwable for the statistics error and warning lists. The getter
 * returns the text passed through Formatter. toString uses the raw text and, when an exception is
 * present, appends its message and stack trace.
 */
package tcdc.da4.beans.job.statistics;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.io.Serializable;

import tcdc.da4.util.Formatter;

public class ListEntry implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String            description;
    private Throwable         exception;

    public ListEntry(final String description,
        final Throwable exception)
    {
        this.description = description;
        this.exception = exception;
    }

    public String getDescription()
    {
        return Formatter.format(description);
    }

    public void setDescription(final String description)
    {
        this.description = description;
    }

    public Throwable getException()
    {
        return exception;
    }

    public void setException(final Throwable exception)
    {
        this.exception = exception;
    }

    @Override
    public String toString()
    {
        // Without an exception the raw description is returned unchanged.
        String result = description;
        if (getException() != null) {
            result = result + ", with exception: " + getException().getMessage();
            result += "\n\r";
            final ByteArrayOutputStream bos = new ByteArrayOutputStream();
            final PrintWriter writer = new PrintWriter(bos);
            getException().printStackTrace(writer);
            // The PrintWriter buffers, so it must be flushed before the stream's bytes are read or
            // the trace would be cut short or empty.
            writer.flush();
            result += bos.toString();
        }
        return result;
    }
}
