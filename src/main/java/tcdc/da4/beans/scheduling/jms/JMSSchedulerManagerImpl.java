/*
 * Sends a StatusChange notice with a JOB_QUEUE_MODIFIED state change after the scheduler manager
 * starts or stops. Each notice follows the superclass call, so a start or stop that throws sends
 * nothing.
 */
package tcdc.da4.beans.scheduling.jms;

import tcdc.common.threading.ThreadingException;
import tcdc.da4.beans.scheduling.EventQueue;
import tcdc.da4.beans.scheduling.SchedulerManagerImpl;
import tcdc.da4.beans.scheduling.SchedulingException;
import tcdc.da4.event.ServerStateChange;

public class JMSSchedulerManagerImpl extends SchedulerManagerImpl {

	private MessageSender messageSender;
	private ServerStateChange stateChange = new ServerStateChange(ServerStateChange.JOB_QUEUE_MODIFIED);

	public JMSSchedulerManagerImpl(EventQueue eventQueue, MessageSender messageSender) {
		super(eventQueue);
		this.messageSender = messageSender;
	}

	public void stop() throws SchedulingException {
		super.stop();
		messageSender.notifyObservers("StatusChange", stateChange);
	}

	public void start() throws ThreadingException {
		super.start();
		messageSender.notifyObservers("StatusChange", stateChange);
	}

}
