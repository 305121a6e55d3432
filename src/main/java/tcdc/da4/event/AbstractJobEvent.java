/*
 * Base for job events that adds a job name and a destination URI. Its constructor leaves both null
 * for subclasses to fill in, and the inherited equals and hashCode ignore them.
 */
package tcdc.da4.event;

import java.net.URI;

public abstract class AbstractJobEvent extends AbstractEvent {

	private static final long serialVersionUID = 1L;

	protected String jobName;

	protected URI destination;

	public AbstractJobEvent(int ctx, Object ex) {
		super(ctx, ex);
	}

	public String getJobName() {
		return jobName;
	}

	public URI getDestination() {
		return destination;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("[AbstractJobEvent:");
		buffer.append(" jobName: ");
		buffer.append(jobName);
		buffer.append(" destination: ");
		buffer.append(destination);
		buffer.append(" super: ");
		buffer.append(super.toString());
		buffer.append("]");
		return buffer.toString();
	}

}
