/*
 * Pulls events from a shared waiting queue and runs each one on its own new thread, keeping no
 * more than the runner ceiling of them at once. The run loop starts events while there is room,
 * sleeps 200 ms, then reaps finished threads and tells each event its completion time. Running
 * threads are tracked in a list and a thread-to-event map, which change together under this
 * object's lock. close stops the loop, nulls that state and the queue reference, and the instance
 * cannot be used afterwards.
 */
package tcdc.da4.beans.scheduling;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import tcdc.common.threading.BasicThreadingImplementation;
import tcdc.common.threading.ThreadingException;

@SuppressWarnings("unchecked")
public class EventRunnerImpl extends BasicThreadingImplementation implements EventRunner, EventRunnerImplMBean {
	public EventRunnerImpl(EventQueue queue) {
		waitingQueue = queue;
	}

	public void close() throws SchedulingException {
		stop();
		removeCompletedEvents();
		runningQueue.clear();
		threadToEventMap.clear();
		runningQueue = null;
		threadToEventMap = null;
		waitingQueue = null;
	}

	public void run() {
		while (isRunning()) {
			// With the default ceiling of 2 and three waiting events, two start now and the third
			// waits until a finished thread is reaped after a later sleep.
			while ((waitingQueue.getQueueSize() > 0) && (getRunnerEventCount() < getRunnerCeiling())) {
				try {
					Event event = waitingQueue.getNextInQueue();
					Thread thread = new Thread(event);

					addToRunningQueue(event, thread);
					if (log.isDebugEnabled()) {
                        log.debug(MessageFormat.format("Starting thread " + thread + " for event {0}", event));
                    }
					thread.start();
				} catch (SchedulingException se) {
					log.error("Error in event runner, queue has >0 items, but now it's got none! [threading problem?]", se);
				}
			}
			try {
				java.lang.Thread.sleep(200);
                // An interrupted sleep skips reaping on this pass, and finished threads are reaped
                // on the next pass.
                removeCompletedEvents();
            } catch (InterruptedException ie) {
			}
		}
		debugEnd();
	}

	private void debugEnd() {
		if (log.isDebugEnabled()) {
            log.debug("Event Runner instance has terminated, with " + waitingQueue.getQueueSize() + " items in the wait queue " + "and " + runningQueue.size() + " items in the run queue");
        }
	}

	protected boolean removeCompletedEvents() {
		boolean removed = false;
		// Iterates a copy because finished threads are removed from the live list inside the loop.
		List list = (List) runningQueue.clone();
		Iterator runQueueIter = list.iterator();

		while (runQueueIter.hasNext()) {
			Thread thread = (Thread) runQueueIter.next();

			if (!thread.isAlive()) {
				removeFromRunningQueue(thread);
				removed = true;
			}
		}
		return removed;
	}

	protected void addToRunningQueue(Event event, Thread thread) {
		synchronized (this) {
			threadToEventMap.put(thread, event);
			runningQueue.add(thread);
		}
	}

	private void removeFromRunningQueue(Thread thread) {
		Event event = threadToEventMap.get(thread);

		if (log.isDebugEnabled()) {
            log.debug("Event " + event + " is being removed form the queue.");
        }
		// Called before the thread leaves the tracking structures, so the event still shows in the
		// running snapshot while it handles completion.
		event.completed(System.currentTimeMillis());

		synchronized (this) {
			threadToEventMap.remove(thread);
			runningQueue.remove(thread);
		}
	}

	public void stop() throws SchedulingException {
        try {
            super.stop();
        } catch (ThreadingException e) {
            throw new SchedulingException("Unable to stop the event runner", e);
        }
    }

    public int getRunnerCeiling() {
        return runnerCeiling;
    }

    /**
     * Takes effect at the next start check. Threads already running are not cut short, and a
     * ceiling of zero or less starts nothing.
     */
    public void setRunnerCeiling(int newCeiling) {
		runnerCeiling = newCeiling;
	}

	public int getRunnerEventCount() {
        return runningQueue.size();
    }

	public List<Event> getRunningSnapshot() {
        synchronized (this) {
            return new ArrayList<Event>(threadToEventMap.values());
        }
    }

	public List getWaitingSnapshot() throws SchedulingException {
		return waitingQueue.getQueueSnapshot();
	}

	protected String getThreadName() {
        return "Event Manager";
    }

	public String toString() {
		return MessageFormat.format("{0}, running: {1}", new Object[] { getThreadName(), new Boolean(isRunning()) });
	}

	private EventQueue waitingQueue = null;
	private LinkedList<Thread> runningQueue = new LinkedList<Thread>();
	private Map<Thread, Event> threadToEventMap = new HashMap<Thread, Event>();
	private int runnerCeiling = 2;
	private static Logger log = Logger.getLogger(EventRunnerImpl.class.getName());
}
