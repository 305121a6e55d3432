/*
 * Declares the live view of a running job: its id and name, per-destination progress keyed by
 * destination URI, and an overall progress figure.
 */
package tcdc.da4.beans.job.statistics;

import java.io.Serializable;
import java.net.URI;
import java.util.Map;

public interface RuntimeJobStatistics extends Serializable
{
    public Map<URI, RuntimeDestinationStatistic> getRealtimeStats();

    public RuntimeDestinationStatistic getStatisticsFor(
        final URI currDestination);

    public long getJobId();

    public String getJobName();

    public RuntimeDestinationStatistic getOverallRuntime();
}
