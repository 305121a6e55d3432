/*
 * Job destination event whose context is the caller's type code and whose data is a Statistics
 * object. init fills in the job name and destination that AbstractJobEvent leaves unset.
 */
package tcdc.da4.event;

import java.net.URI;

import tcdc.da4.beans.job.statistics.Statistics;

public class JobDestinationProgressEvent extends AbstractJobEvent {

	private static final long serialVersionUID = 1L;

	public JobDestinationProgressEvent(String jobName, URI destinationUri,
			int type, Statistics data) {
		super(type, null);
		this.data = data;
		init(jobName, destinationUri);
	}

	private void init(String jobName, URI destination) {

		this.jobName = jobName;
		this.destination = destination;
	}

}
