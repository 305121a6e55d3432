/*
 * Job destination event with context 2 that holds a runtime exception as its data. The exception
 * is set after the superclass call, whose constructor takes only Statistics.
 */
package tcdc.da4.event;

import java.net.URI;

public class JobDestinationErrorEvent extends JobDestinationProgressEvent {

	private static final long serialVersionUID = 1L;

	public JobDestinationErrorEvent(String jobName, URI destination,
			RuntimeException exception) {
		super(jobName, destination, 2, null);
		this.data = exception;
	}

	public Exception getException() {
		return (Exception) getData();
	}

}
