/*
 * Event with context -1 and null data that carries a job id, which equals and hashCode ignore.
 */
package tcdc.da4.event;

public class JobDestinationStopEvent extends AbstractEvent {

	private static final long serialVersionUID = 1L;

	private final long jobId;

	public JobDestinationStopEvent(long jobId) {
		super(-1, null);
		this.jobId = jobId;
	}

	public long getJobId() {
		return jobId;
	}

}
