/*
 * Sends StatusChange notices from the event runner in two cases: after completed events are
 * removed, when the superclass reports a change, and after any event is added to the running queue
 * with its thread.
 */
package tcdc.da4.beans.scheduling.jms;

import tcdc.da4.beans.scheduling.Event;
import tcdc.da4.beans.scheduling.EventQueue;
import tcdc.da4.beans.scheduling.EventRunnerImpl;
import tcdc.da4.event.ServerStateChange;

public class JMSEventRunnerImpl extends EventRunnerImpl {

	private MessageSender messageSender;
	private ServerStateChange stateChange = new ServerStateChange(ServerStateChange.JOB_QUEUE_MODIFIED);

	public JMSEventRunnerImpl(EventQueue eventQueue, MessageSender messageSender) {
		super(eventQueue);
		this.messageSender = messageSender;
	}

	protected boolean removeCompletedEvents() {
		boolean updated = super.removeCompletedEvents();
		// False means nothing was removed, so no message is sent.
		if (updated) {
			messageSender.notifyObservers("StatusChange", stateChange);
		}
		return updated;
	}

	protected void addToRunningQueue(Event event, Thread thread) {
		super.addToRunningQueue(event, thread);
		messageSender.notifyObservers("StatusChange", stateChange);
	}

}
