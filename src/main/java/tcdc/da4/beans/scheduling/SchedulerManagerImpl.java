/*
 * Polls registered schedulers on its own thread, calling doWork on each in registration order and
 * then sleeping about a second. The schedulers in turn append events to the shared queue returned
 * by getEventQueue. Registering a scheduler links it back to this manager and deregistering
 * unlinks it. close stops polling, unlinks every scheduler and empties the queue.
 */
package tcdc.da4.beans.scheduling;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

import tcdc.common.threading.BasicThreadingImplementation;
import tcdc.common.threading.ThreadingException;

public class SchedulerManagerImpl extends BasicThreadingImplementation implements SchedulerManager, SchedulerManagerImplMBean {
	private ArrayList<Scheduler> schedulers = new ArrayList<Scheduler>();
	private EventQueue eventQueue = null;
	private static Logger log = Logger.getLogger(SchedulerManagerImpl.class);

	public List<Scheduler> getSchedulers() {
		// A read-only view, so later registrations show through but callers cannot change the
		// list.
		return Collections.unmodifiableList(schedulers);
	}

	public SchedulerManagerImpl(EventQueue queue) {
		eventQueue = queue;
	}

	/**
	 * @see tcdc.da4.beans.scheduling.SchedulerManager#close()
	 */
	public void close() throws SchedulingException {
		stop();

		// Loops over a clone because deregisterScheduler removes entries from the list being
		// walked.
		for (Scheduler scheduler : (Collection<Scheduler>) schedulers.clone())  {
            deregisterScheduler( scheduler );
        }

		eventQueue.removeAllEventsFromQueue();

		eventQueue = null;
		schedulers.clear();
		schedulers = null;
	}

	public void registerScheduler(Scheduler sched) {
		// A scheduler that is already present is ignored, so setSchedulerManager runs once per
		// registration.
		if (!schedulers.contains(sched)) {
			schedulers.add(sched);
			sched.setSchedulerManager(this);
		}		
	}

	public void deregisterScheduler(Scheduler sched) {
		if (schedulers.contains(sched)) {
			sched.setSchedulerManager(null);
			schedulers.remove(sched);
		}
	}

	public void stop() throws SchedulingException {
        try {
            super.stop();
        } catch (ThreadingException e) {
            throw new SchedulingException("Unable to stop scheduler manager", e);
        }
    }

	public void run() {
		while (isRunning()) {
			Iterator schedIter = schedulers.iterator();

			while (schedIter.hasNext()) {
				Scheduler scheduler = (Scheduler) schedIter.next();

				try {
					// This may add events to the execution queue ..
					if (log.isDebugEnabled()) {
                        log.debug("doWork() being called on " + scheduler);
                    }
					scheduler.doWork();
				} catch (SchedulingException se) {
					log.error(MessageFormat.format("Exception occured while checking scheduler {0}, received exception", new Object[] { scheduler }), se);
				}
			}

			try {
                java.lang.Thread.sleep(1000L);
            } catch (InterruptedException ie) {
				log.error(MessageFormat.format("Interrupted while sleeping in run() method", new Object[] {}));
			}
		}
	}

	/**
	 * @see SchedulerManager
	 */
	public EventQueue getEventQueue() throws SchedulingException {
		// The queue is null after close or when the manager was constructed without one, and that
		// case is reported as an exception.
		if (eventQueue == null) {
            throw new SchedulingException(MessageFormat.format("Unable to return event queue, no implementation has been set", new Object[] {}));
        }

		return eventQueue;
	}

	protected String getThreadName() {
        return "Scheduler Manager";
    }
}
