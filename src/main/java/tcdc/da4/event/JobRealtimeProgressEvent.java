/*
 * Job event with context 0 whose data is the real-time destination statistics. It sets the job
 * name and destination itself, after the superclass call.
 */
package tcdc.da4.event;

import java.net.URI;

import tcdc.da4.beans.job.statistics.RuntimeDestinationStatisticImpl;

public class JobRealtimeProgressEvent extends AbstractJobEvent {

	private static final long serialVersionUID = 1L;

	public JobRealtimeProgressEvent(String jobName, URI destination,
			RuntimeDestinationStatisticImpl rtStats) {
		super (0, rtStats);
		this.destination = destination;
		this.jobName = jobName;

	}

}
