/*
 * Keeps events in first-in first-out order in a synchronized linked list and refuses duplicates by
 * equals. A consumer takes the head with getNextInQueue, which throws when the queue is empty.
 */
package tcdc.da4.beans.scheduling;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class EventQueueImpl implements EventQueue, EventQueueImplMBean {
	public void appendToQueue(Event event) {
		if (!queue.contains(event)) {
            queue.add(event);
        }
	}


	public void removeFromQueue(Event event) {
		if (queue.contains(event)) {
            queue.remove(event);
        }
	}


	public void removeAllEventsFromQueue() {
		queue.clear();
	}


	/**
	 * Holds the list lock across the size check, the read and the removal, so two consumers cannot
	 * both take the same head; an empty queue throws rather than returning null.
	 */
	public Event getNextInQueue() throws SchedulingException {
		synchronized (queue) {
			if (queue.size() == 0) {
	            throw new SchedulingException(MessageFormat.format("Cannot get event from queue, queue is empty", new Object[] {}));
	        }
		
			Event nextEvent = queue.get(0);
			queue.remove(nextEvent);

			return nextEvent;
		}
	}


	public int getQueueSize() {
		return queue.size();
	}


	public List<Event> getQueueSnapshot() throws SchedulingException {
		return new ArrayList<Event>(queue);
	}
	
	public String toString() {
		// Iterates a copy and joins the events' text with newlines, with no trailing newline.
		Iterator<Event> queueIter = (new ArrayList<Event>(queue)).iterator();
		StringBuffer result = new StringBuffer();
		while (queueIter.hasNext()) {
			result.append(queueIter.next());
			if (queueIter.hasNext()) {
                result.append("\n");
            }
		}
		return result.toString();
	}

	private List<Event> queue = Collections.synchronizedList(new LinkedList<Event>());
}
