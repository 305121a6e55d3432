/*
 * Tracks live copy progress for one destination: current task text, current file name, number of
 * the file being copied and the expected total, from which a rounded percentage is derived. A
 * random identity fixed at construction drives equality together with the total, so progress
 * fields never affect equals or hashCode. updateUsing copies another statistic's progress into
 * this one while keeping this object's identity.
 */
package tcdc.da4.beans.job.statistics;

import java.net.URI;

public class RuntimeDestinationStatisticImpl implements
    RuntimeDestinationStatistic
{

    private static final long serialVersionUID = 1L;

    /**
     * Drawn once per instance from Math.random, so two separately built objects are almost never
     * equal even with identical progress; serialized copies keep it.
     */
    private long              identity         =
                                                   (long)(java.lang.Math.random() * java.lang.Long.MAX_VALUE);
    private String            currentFileNameBeingCopied;

    private String            currentTask;

    /**
     * Number of the current file being copied
     */
    private long              currentFileNumberBeingCopied;

    /**
     * Number of files that will be copied
     */
    private int               totalNumberOfFiles;

    /**
     * Leaves the name and task null and the counts at zero, unlike the counting constructor below.
     */
    public RuntimeDestinationStatisticImpl()
    {
    }

    public RuntimeDestinationStatisticImpl(final int totalNumberOfFiles)
    {
        this.totalNumberOfFiles = totalNumberOfFiles;
        currentFileNameBeingCopied = "";
        currentFileNumberBeingCopied = 0;
        currentTask = "Queued";
    }

    public String currentFileBeingCopied()
    {
        return currentFileNameBeingCopied;
    }

    public float percentageCompleted()
    {
        // Rounded to a whole percent: 3 of 8 files is 37.5, which rounds to 38.0. With a zero
        // total, float division gives NaN when the count is also zero, which Math.round turns into
        // 0, and Infinity otherwise, which rounds to Integer.MAX_VALUE.
        return Math.round((float)currentFileNumberBeingCopied
            / totalNumberOfFiles * 100);
    }

    public long currentFileNumberBeingCopied()
    {
        return currentFileNumberBeingCopied;
    }

    public void incrementCurrentFileNumber()
    {
        currentFileNumberBeingCopied++;
    }

    public void setFileBeingCopied(final URI fileName)
    {
        // A null URI sets the name to the empty string rather than storing null.
        if (fileName != null) {
            currentFileNameBeingCopied = fileName.toString();
        }
        else {
            currentFileNameBeingCopied = "";
        }
    }

    public void setCurrentTask(final String currentTask)
    {
        this.currentTask = currentTask;
    }

    public String getCurrentTask()
    {
        return currentTask;
    }

    public void updateUsing(final RuntimeDestinationStatistic source)
    {
        setCurrentTask(source.getCurrentTask());
        this.currentFileNameBeingCopied = source.currentFileBeingCopied();
        this.currentFileNumberBeingCopied =
            source.currentFileNumberBeingCopied();
        // The total has no getter on the interface, so it is only copied from another instance of
        // this class; other sources leave it unchanged.
        if (source instanceof RuntimeDestinationStatisticImpl) {
            this.totalNumberOfFiles =
                ((RuntimeDestinationStatisticImpl)source).totalNumberOfFiles;
        }
    }

    @Override
    public String toString()
    {
        final StringBuffer buffer = new StringBuffer();

        buffer.append("[RuntimeDestinationStatisticImpl:");
        buffer.append(" currentFileNameBeingCopied: ");
        buffer.append(currentFileNameBeingCopied);
        buffer.append(" currentTask: ");
        buffer.append(currentTask);
        buffer.append(" currentFileNumberBeingCopied: ");
        buffer.append(currentFileNumberBeingCopied);
        buffer.append(" totalNumberOfFiles: ");
        buffer.append(totalNumberOfFiles);
        buffer.append("]");

        return buffer.toString();
    }

    public void setTotalNumberOfFiles(final int totalNumberOfFiles)
    {
        this.totalNumberOfFiles = totalNumberOfFiles;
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
        if (o.getClass() != getClass())
        {
            return false;
        }
        final RuntimeDestinationStatisticImpl castedObj =
            (RuntimeDestinationStatisticImpl)o;
        // Attributes
        if (identity != castedObj.identity)
        {
            return false;
        }
        if (totalNumberOfFiles != castedObj.totalNumberOfFiles)
        {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode()
    {
        int hashCode = 1;

        // Folds the 64-bit identity into 32 bits by xoring its halves, the same as Long.hashCode.
        hashCode =
            31 * hashCode + (int)(identity ^ (identity >>> 32));
        hashCode = 31 * hashCode + totalNumberOfFiles;

        return hashCode;
    }

}
