/*
 * Turns device progress callbacks into job messages: each call to message wraps the job's name,
 * the destination URI given at construction, the text and the percentage in a MessageForJob and
 * sends it to "JobRunTopic". A MessagingException from the send is logged as a warning and not
 * rethrown.
 */
package tcdc.da4.agent;

import java.net.URI;

import org.apache.log4j.Logger;

import tcdc.common.beans.device.DeviceFeedback;
import tcdc.da4.beans.job.Job;
import tcdc.da4.factory.MessagingException;
import tcdc.da4.server.interfaces.MessagingService;

public class MessagingFeedback implements DeviceFeedback {
    private static final Logger log = Logger.getLogger( MessagingFeedback.class );
    private final Job job;
    private final MessagingService messaging;
	private final URI destination ;

    public MessagingFeedback( Job job, URI destination, MessagingService messaging ) {
        this.job = job;
	    this.destination = destination ;
	    this.messaging = messaging;
    }

    public void message( String message, int pctComplete ) {
        try {
            messaging.sendMessage( "JobRunTopic", new MessageForJob( job.getJobName(), destination, message, pctComplete ) );
        } catch ( MessagingException e ) {
            log.warn( "Unable to send message", e );
        }
    }
}
