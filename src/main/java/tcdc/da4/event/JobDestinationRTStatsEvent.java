/*
 * Job destination event with context -1 that carries runtime statistics. They are stored after the
 * superclass call, because that constructor's data parameter is typed Statistics.
 */
package tcdc.da4.event;

import java.net.URI;

import tcdc.da4.beans.job.statistics.RuntimeDestinationStatistic;

public class JobDestinationRTStatsEvent extends JobDestinationProgressEvent {

	private static final long serialVersionUID = 1L;

	public JobDestinationRTStatsEvent(String jobName, URI destinationUri,
			RuntimeDestinationStatistic data) {

		super(jobName, destinationUri, -1, null);
		this.data = data;
	}

	public RuntimeDestinationStatistic getRuntimeStatistics() {
		return (RuntimeDestinationStatistic) data;
	}
}
