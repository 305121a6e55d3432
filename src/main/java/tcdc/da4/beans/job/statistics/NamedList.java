/*
 * Pairs a name with a list for display, and builds the standard summary list for a Statistics
 * object. getListFor produces eight lines in a fixed order: status, start, finish, duration,
 * folder count, file count, kilobytes and files copied. getBasicNamedListFor names that list with
 * the statistics' description.
 */
package tcdc.da4.beans.job.statistics;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import tcdc.da4.util.Formatter;

public class NamedList implements Serializable
{
    private static final long serialVersionUID = 1L;
    private String            name;
    private List              content;

    public NamedList(final String name, final List content)
    {
        this.name = name;
        this.content = content;
    }

    public List getContent()
    {
        return content;
    }

    public String getName()
    {
        return name;
    }

    public static NamedList getBasicNamedListFor(final Statistics statistics)
    {
        return new NamedList(statistics.getDescription(),
            getListFor(statistics));
    }

    public static List<String> getListFor(final Statistics statistics)
    {
        final List list = new ArrayList<String>();
        list.add("Status : " + statistics.getStatus());
        list.add("Started " + getStartingTime(statistics));
        list.add(getFinishingTime(statistics));
        list.add("Duration "
            + Formatter.getTime(statistics.getDuration() * 1000));
        list.add("Total number of folders "
            + statistics.getTotalNumberOfDirs());
        list.add("Total number of files " + statistics.getTotalNumberOfFiles());
        list.add("Total data in k/b " + statistics.getTotalKBytes());
        list.add("Actual number of files copied "
            + statistics.getActualFilesCopied());
        return list;
    }

    private static String getStartingTime(final Statistics statistics)
    {
        // A start at 0 milliseconds, the epoch, is taken as a run that never set its start time.
        if (statistics.getStart().getTimeInMillis() == 0) {
            return "The job failed to start properly";
        }
        // Uses the default locale, style and time zone, with a new formatter made on each call.
        return SimpleDateFormat.getDateTimeInstance().format(
            statistics.getStart().getTime());
    }

    private static String getFinishingTime(final Statistics statistics)
    {
        if (statistics.getEnd().getTimeInMillis() == 0) {
            return "The job did not complete";
        }
        // Unlike getStartingTime, this returns the whole line including its label, so the caller
        // adds none.
        return "Finished "
            + SimpleDateFormat.getDateTimeInstance().format(
                statistics.getEnd().getTime());
    }
}
