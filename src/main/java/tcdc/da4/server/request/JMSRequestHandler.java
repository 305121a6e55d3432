/*
 * Broadcasts each removable request on the "RemovableRequest" destination and blocks the caller
 * until a reply for the same id returns on that destination, or until the timeout. The listener
 * hears its own broadcasts too; those are `HandleRequest` payloads, not `RequestHandledMessage`,
 * so they are dropped. The caller's thread and the listener thread share the expected id, the
 * reply and two flags, and one outstanding request is tracked at a time.
 */
package tcdc.da4.server.request;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;

import org.apache.log4j.Logger;

import tcdc.common.beans.device.request.RemovableRequest;
import tcdc.common.beans.device.request.RemovableRequestHandler;
import tcdc.common.exception.RequestException;
import tcdc.da4.factory.MessagingException;
import tcdc.da4.server.interfaces.MessagingService;

/** Handles requests being propogated off the server to be processed 
 * by the client
 *  
 */
public class JMSRequestHandler implements RemovableRequestHandler, MessageListener {
    private static final Logger log = Logger.getLogger(JMSRequestHandler.class);
    
    // The time to wait for requests to dissappear
    private int timeout = 60*1000; 
    
    private MessagingService messagingService;

    /**
     * Written by the listener and read by the waiting caller; `haveNotGotReply` stays true until a
     * matching reply, and `waitingForReply` gates `onMessage`.
     */
    private volatile RequestHandledMessage 	response;
    private volatile boolean                 haveNotGotReply;
    private volatile boolean                 waitingForReply;

    /**
     * Id of the request now awaited; replies with any other id are ignored.
     */
    private long expectedId;
    
    /**
     * The listener is attached here, so `close` must be called to detach it.
     */
    public JMSRequestHandler(MessagingService messagingService) throws MessagingException {
        if (messagingService == null) {
            throw new MessagingException("The supplied messaging server cannot be null");
        }
        this.messagingService = messagingService;
        this.messagingService.attachListener("RemovableRequest",this);
    }
    
    public void close() throws MessagingException {
        messagingService.removeListener("RemovableRequest",this);
    }
    
    public void handleRequest(RemovableRequest request) throws RequestException {
        // broadcast this request
        try {
            // The id is stored and the wait armed before sending, so onMessage can match a reply
            // that comes back before waitForResponse runs. A reply to an earlier request does not
            // count.
            expectedId = request.getId();
            haveNotGotReply = true;
            waitingForReply = true;
            if (log.isDebugEnabled()) {
                log.debug("Sending removable request " + request);
            }
            // A failed send is only logged; the caller still waits the full timeout and the
            // request ends cancelled.
            messagingService.sendMessage("RemovableRequest", new HandleRequest(request));
        } catch (Exception e) {
            log.error("Unable to broadcast the request",e);
        }
        
        // and wait for a response
        waitForResponse();
        
        // check whether a response arrived
        if (haveNotGotReply) {
            // With no reply the request is cancelled, and not handled.
            request.setRequestCancelled(true);
            request.setRequestHandled(false);
            log.debug("Didn't get a reply, cancelling request " + request);
        } else {
            log.debug("Got a positive reply to request " + request);
            // Only the cancelled flag is copied from the reply's request; the handled flag is left
            // as it was.
            request.setRequestCancelled(response.getRequest().getRequestCancelled());
        }
    }
    
    /**
     * Checks every 100 ms, so the default 60000 ms allows about 600 checks; interrupts are
     * ignored, so only a reply or the timeout ends the wait. The `finally` clears the gate, so
     * late replies are dropped.
     */
    private void waitForResponse() {
        try {
            long now = System.currentTimeMillis();
            while ( (System.currentTimeMillis() - now < timeout) && (haveNotGotReply) ) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    // ignore it
                }
            }
        } finally {
            waitingForReply = false;
        }
    }

    public void onMessage(Message message) {
        if ( (message instanceof ObjectMessage) && (waitingForReply)) {
            ObjectMessage objMsg = (ObjectMessage) message;
            Object payload = null;
            try {
                payload = objMsg.getObject();
            } catch (JMSException e) {
                log.error("Unable to extract payload from message",e);
            }
            if (payload != null && payload instanceof RequestHandledMessage) {
                RequestHandledMessage reqHandledMsg = (RequestHandledMessage) payload;
                log.debug("Received RequestHandledMessage " + reqHandledMsg);
                // Ids are compared as numbers, so a reply for an earlier request is dropped even
                // if it arrives during this wait.
                if (reqHandledMsg.getRequest().getId() == expectedId) {
                    log.debug("And this was the message we have been waiting for!");
                    response = reqHandledMsg;
                    waitingForReply = false;
                    haveNotGotReply = false;
                } else {
                    log.debug("... But it was ignored because " + reqHandledMsg.getRequest().getId() + " != " + expectedId );
                }
            }
        }
    }

    /**
     * Applies from the next request; with zero or less the wait loop never runs, so the request is
     * cancelled unless its reply already came during the send.
     */
    public void setTimeout(int timeoutInMs) {
        timeout = timeoutInMs;
    }
    
}
