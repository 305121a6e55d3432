/*
 * Immutable, serializable progress report for a job: its name, a destination URI, a text message
 * and a percent-complete figure, all fixed at construction. MessagingFeedback builds these and
 * sends them to "JobRunTopic".
 */
package tcdc.da4.agent;

import java.io.Serializable;
import java.net.URI;

public class MessageForJob implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String jobName;
    private final String message;
    private final int pctComplete;
	private final URI destination ;

    public MessageForJob( String jobName, URI destination, String message, int pctComplete ) {
        this.jobName = jobName;
        this.destination = destination;
        this.message = message;
        this.pctComplete = pctComplete;
    }

    public String getJobName() {
        return jobName;
    }

    public String getMessage() {
        return message;
    }

    public int getPctComplete() {
        return pctComplete;
    }

	public URI getDestination() {
		return destination ;
	}
}
