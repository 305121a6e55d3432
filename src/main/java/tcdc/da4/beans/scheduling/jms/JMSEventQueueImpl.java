/*
 * Makes every change to the scheduling event queue, and every take from it, send a StatusChange
 * notice that carries a JOB_QUEUE_MODIFIED server state change. Each override calls the superclass
 * first and notifies only after that call returns, so an exception from the queue sends nothing.
 * The same event instance is passed on every call, so MessageSender throttles all of them under
 * one key.
 */
package tcdc.da4.beans.scheduling.jms;

import tcdc.da4.beans.scheduling.Event;
import tcdc.da4.beans.scheduling.EventQueueImpl;
import tcdc.da4.beans.scheduling.SchedulingException;
import tcdc.da4.event.ServerStateChange;

public class JMSEventQueueImpl extends EventQueueImpl {

	private MessageSender messageSender;

	private ServerStateChange stateChange = new ServerStateChange(ServerStateChange.JOB_QUEUE_MODIFIED);

	public JMSEventQueueImpl(MessageSender messageSender) {
		super();
		this.messageSender = messageSender;
	}

	/* (non-Javadoc)
	 * @see tcdc.da4.beans.scheduling.EventQueue#getNextInQueue()
	 */
	public Event getNextInQueue() throws SchedulingException {
		Event event = super.getNextInQueue();
		messageSender.notifyObservers("StatusChange", stateChange);
		return event;
	}

	/* (non-Javadoc)
	 * @see tcdc.da4.beans.scheduling.EventQueue#appendToQueue(tcdc.da4.beans.scheduling.Event)
	 */
	public void appendToQueue(Event event) {
		super.appendToQueue(event);
		messageSender.notifyObservers("StatusChange", stateChange);
	}

	/* (non-Javadoc)
	 * @see tcdc.da4.beans.scheduling.EventQueue#removeAllEventsFromQueue()
	 */
	public void removeAllEventsFromQueue() {
		super.removeAllEventsFromQueue();
		messageSender.notifyObservers("StatusChange", stateChange);

	}

	/* (non-Javadoc)
	 * @see tcdc.da4.beans.scheduling.EventQueue#removeFromQueue(tcdc.da4.beans.scheduling.Event)
	 */
	public void removeFromQueue(Event event) {
		super.removeFromQueue(event);
		messageSender.notifyObservers("StatusChange", stateChange);
	}



}
