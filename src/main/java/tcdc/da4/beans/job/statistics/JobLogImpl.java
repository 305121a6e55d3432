/*
 * Keeps the per-destination statistics of one job run, keyed by destination string, together with
 * the job itself. Totals across all destinations come from a TotallingStatistics built from this
 * log on first request. transform renders the whole log as text through a Velocity template.
 * Lookup by destination requires that addStatisticsFor was called with the same key first.
 */
package tcdc.da4.beans.job.statistics;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import tcdc.da4.beans.job.Job;
import tcdc.da4.beans.job.velocity.VelocityTransformer;
import tcdc.da4.server.Configuration;

/**
 * Stores and retrieves the statistics for a single job. This is a composite
 * object in that it contains a statistic for each and every destination.
 * 
 */
public class JobLogImpl implements JobLog
{
    private static final long     serialVersionUID = 1L;

    private Job                   job;
    /**
     * Keys are the destination strings given to addStatisticsFor; a repeated key replaces the
     * earlier entry.
     */
    private Map<String, Statistics>    ruleToStatsMap   =
                                                      new HashMap<String, Statistics>();
    private TotallingStatistics   totallingStatistics;

    public JobLogImpl(final Job clone)
    {
        // Keeps the reference given, not a copy.
        job = clone;
    }

    public Job getJob()
    {
        return job;
    }

    public TotallingStatistics getOverallCompletionStatistics()
    {
        // Built on the first call and reused after, so every caller gets the same object; because
        // it exists only after this call, calling it changes what equals and hashCode see.
        if (totallingStatistics == null) {
            totallingStatistics = new TotallingStatistics(this);
        }
        return totallingStatistics;
    }

    public Collection getStatisticsForDestinations()
    {
        // A live view of the map's values in no set order; it reflects later additions.
        return this.ruleToStatsMap.values();
    }

    public void addStatisticsFor(final String destination, final Statistics stat)
    {
        this.ruleToStatsMap.put(destination, stat);
    }

    public StatisticsImpl getStatsFor(final String destination)
    {
        // An unknown destination throws rather than returning null; an entry whose type is not
        // StatisticsImpl fails at the cast with ClassCastException.
        if (!this.ruleToStatsMap.containsKey(destination)) {
            throw new RuntimeException(
                "Unable to find a statistics object for " + destination);
        }
        return (StatisticsImpl)this.ruleToStatsMap.get(destination);
    }

    public String transform(final Configuration serverConfig)
    {
        try {
            // Renders the template at /jobLog.vm from this log; any checked or unchecked failure
            // is wrapped in a RuntimeException.
            return new VelocityTransformer(serverConfig).transform(this,
                "/jobLog.vm");
        }
        catch (final Exception e) {
            throw new RuntimeException("Unable to construct the job text", e);
        }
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
        // Equal only when job, map contents and cached totals all match, including both totals
        // being still unbuilt.
        final JobLogImpl castedObj = (JobLogImpl)o;
        // Attributes
        if ( (job == null) ? (castedObj.job != null)
                          : (!job.equals(castedObj.job)))
        {
            return false;
        }
        if ( (ruleToStatsMap == null) ? (castedObj.ruleToStatsMap != null)
                                     : (!ruleToStatsMap
                                           .equals(castedObj.ruleToStatsMap)))
        {
            return false;
        }
        if ( (totallingStatistics == null)
                                         ? (castedObj.totallingStatistics != null)
                                         : (!totallingStatistics
                                               .equals(castedObj.totallingStatistics)))
        {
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
            31
                * hashCode
                + (job == null ? 0
                              : job.hashCode());
        hashCode =
            31
                * hashCode
                + (ruleToStatsMap == null ? 0
                                         : ruleToStatsMap.hashCode());
        hashCode =
            31
                * hashCode
                + (totallingStatistics == null ? 0
                                              : totallingStatistics.hashCode());

        return hashCode;
    }

    @Override
    public String toString()
    {
        final StringBuffer buffer = new StringBuffer();

        buffer.append("[JobLogImpl:");
        buffer.append(" job: ");
        buffer.append(job);
        buffer.append(" ruleToStatsMap: ");
        buffer.append(ruleToStatsMap);
        buffer.append(" totallingStatistics: ");
        buffer.append(totallingStatistics);
        buffer.append("]");

        return buffer.toString();
    }
}
