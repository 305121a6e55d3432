package tcdc.da4.beans.job.statistics;

import java.io.Serializable;

/**
 * Represents the real-time statistics for a particular transposition task.
 */
public interface RuntimeDestinationStatistic extends Serializable
{
    public String currentFileBeingCopied();

    /**
     * Percentage of files handled so far; the implementation rounds it to a whole number.
     */
    public float percentageCompleted();

    public long currentFileNumberBeingCopied();

    /**
     * @return a human-readable string representing the task being executed at
     *         present
     */
    public String getCurrentTask();
}
