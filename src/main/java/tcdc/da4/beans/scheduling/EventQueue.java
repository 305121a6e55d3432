/*
 * Contract for a queue of events: take the next one, take a snapshot, append, remove one or all,
 * and count them.
 */
package tcdc.da4.beans.scheduling;

import java.util.List;

public interface EventQueue {
	public Event getNextInQueue() throws SchedulingException;
	
	public List<Event> getQueueSnapshot() throws SchedulingException;
	
	public void appendToQueue(Event event);
	
	public void removeFromQueue(Event event);
	
	public void removeAllEventsFromQueue();

	public int getQueueSize();
}
