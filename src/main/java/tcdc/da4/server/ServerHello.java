/*
 * Answers agent hello messages on "AgentSaysHello" by sending a new ServerHelloResponse to each
 * message's reply-to destination. start attaches this listener and stop detaches it.
 */
package tcdc.da4.server;

import javax.jms.Destination;
import javax.jms.Message;
import javax.jms.MessageListener;

import org.apache.log4j.Logger;

import tcdc.da4.agent.ServerHelloResponse;
import tcdc.da4.factory.MessagingException;
import tcdc.da4.server.interfaces.MessagingService;

/**
 * The ServerHello listens for agents' hello requests and  
 * replies to them with a ServerHelloResponse
 * 
 */
public class ServerHello implements MessageListener {
	private static final Logger log = Logger.getLogger(ServerHello.class);
	private final MessagingService messenger;
	
	
	public ServerHello(MessagingService messenger) {
		this.messenger = messenger;
	}
	
	public void start() {
		try {
			// A failure to attach is rethrown unchecked, so start either succeeds or aborts its
			// caller.
			messenger.attachListener("AgentSaysHello", this, false, false);
		} catch (MessagingException e) {
			throw new RuntimeException("Unable to attach to the topic", e);
		}
	}
	
	public void stop() {
		if (messenger != null) {
			try {
				messenger.removeListener("AgentSaysHello", this);
			} catch (MessagingException e) {
				log.error("Unable to remove self as a listener", e);
			}
		}
	}
	
	/**
	 * Messages without a reply-to are dropped. Any error while replying is logged and not thrown.
	 */
	public void onMessage(Message msg) {
		try {
			if (msg.getJMSReplyTo() != null) {
				Destination replyDest = msg.getJMSReplyTo();
				messenger.sendMessage(replyDest, new ServerHelloResponse());
			}
		} catch (Exception e) {
			log.error("Error responding to the message", e);
		}
	}
}
