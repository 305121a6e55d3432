package tcdc.da4.beans.job.statistics;

import java.io.Serializable;
import java.util.Collection;

import tcdc.da4.beans.job.Job;
import tcdc.da4.server.Configuration;

/**
 * The record of one run of a job: the job as it ran, its overall statistics and the statistics
 * for each destination.
 */
public interface JobLog extends Serializable {

    Job getJob();

    TotallingStatistics getOverallCompletionStatistics();

    /** One Statistics object per destination. */
    Collection getStatisticsForDestinations();

    /** Renders this log as the text of a report, using the given server configuration. */
    String transform(Configuration serverConfig);
}
