/*
 * Starts jobs held by the configured system. On each doWork it takes a snapshot of the system's
 * jobs and passes each one that is due to runNow. runNow queues a job only when no context with
 * the same job id is running or waiting and the monitor is not recording it. It wraps the job in a
 * push context whose status reports come back here and go on to the message sender's observers.
 * setSystem and setSchedulerManager must be called before doWork and runNow.
 */
package tcdc.da4.beans.scheduling;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Iterator;

import org.apache.log4j.Logger;

import tcdc.da4.PlasticineException;
import tcdc.da4.beans.job.Job;
import tcdc.da4.beans.job.JobMonitor;
import tcdc.da4.beans.job.JobScheduler;
import tcdc.da4.beans.job.push.JobPushContext;
import tcdc.da4.beans.job.statistics.JobLog;
import tcdc.da4.beans.job.statistics.RuntimeJobStatisticsImpl;
import tcdc.da4.beans.scheduling.jms.MessageSender;
import tcdc.da4.event.AbstractEvent;
import tcdc.da4.event.JobDestinationStopEvent;
import tcdc.da4.factory.MessagingException;
import tcdc.da4.server.ejb.agent.RMIObjectFinder;
import tcdc.da4.server.interfaces.BackupSystem;
import tcdc.da4.util.Observer;
import tcdc.da4.util.Subject;
import tcdc.da4.util.SubjectException;

public class JobSchedulerImpl implements JobScheduler, Observer {
	private transient SchedulerManager schedulerManager;
	private transient JobMonitor jobMonitor;
	private static final Logger log = Logger.getLogger(JobSchedulerImpl.class);
	private MessageSender messageSender;
	private EventRunner eventRunner;
	private RMIObjectFinder rmiObjectFinder;
	private BackupSystem system;

	public JobSchedulerImpl(MessageSender messageSender, EventRunner eventRunner, RMIObjectFinder finder, final JobMonitor jobMonitor) {
		this.messageSender = messageSender;
		this.eventRunner = eventRunner;
		this.rmiObjectFinder = finder;
		this.jobMonitor = jobMonitor;
	}
	
	private Collection<Job> getJobs() throws SchedulingException {
		try {
			return this.system.getJobs();
		} catch (PlasticineException e) {
			throw new SchedulingException("Error getting jobs", e);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see tcdc.da4.beans.scheduling.Scheduler#doWork()
	 */
	public void doWork() throws SchedulingException {
		Collection<Job> jobsSnapshot = new ArrayList<Job>();
		// A single time is taken so every job in this pass is tested against the same moment.
		Calendar now = Calendar.getInstance();

		if (getJobs() != null) {
			jobsSnapshot.addAll(getJobs());

			for (Job job : jobsSnapshot) {
                try {
                    if (job.canRunNow(now)) {
                        runNow(job);
                    }
                } catch (Exception e) {
                    throw new SchedulingException("Error adding the job " + job + " to the queue", e);
                }
            }
		}
	}

	public void runNow(final Job job) throws SchedulingException {
		// check running queue

		boolean isNotAlreadyRunning = notAlreadyRunning(job);
		boolean isNotAlreadyInQueue = notAlreadyInQueue(job);

		// Both checks match by job id, so a job that is already running or queued is skipped
		// silently instead of being queued twice.
		if (isNotAlreadyRunning && isNotAlreadyInQueue) {
			JobPushContext jobContext = null;

			// drop rules from the job that the system no longer has
			job.stripRulesThatDontExistIn(this.system.getNamedRules());

			// Registers the job with the monitor first, then fetches its statistics and log by job
			// name for the context.
			jobMonitor.accept(job);
			RuntimeJobStatisticsImpl stats = (RuntimeJobStatisticsImpl) jobMonitor.getStatsFor(job.getJobName());
			JobLog jobLog = jobMonitor.getJobLogFor(job.getJobName());

			jobContext = new JobPushContext(
                    job,
					rmiObjectFinder,
                    stats,
                    jobLog,
                    messageSender.getMessagingService());

			try {
                jobContext.addObserver(this);
            } catch (SubjectException e) {
				// A failure to observe is only logged; the job is still queued, but its status
				// changes are not forwarded.
				log.warn("Unable to attach as an observer, no notifications will be sent", e);
			}

			schedulerManager.getEventQueue().appendToQueue(jobContext);
		}
	}
	
	public void haltJob( long jobId ) {
		try {
			// The stop event is broadcast whether or not a running context is found. A messaging
			// failure is logged, and the local stop still goes ahead.
			messageSender.getMessagingService().sendMessage("JobRunTopic", new JobDestinationStopEvent(jobId));
		} catch (MessagingException e) {
			log.error("Unable to send stop message to clients", e);
		}
		// Only the running snapshot is searched, so a context that is still in the waiting queue
		// is not stopped.
		JobPushContext context = getJobContextForJobInList( jobId, eventRunner.getRunningSnapshot() );
		if (context == null) {
			// else this job isn't running, nothing to do!
			return;
		}
		context.stop();
	}

	private boolean notAlreadyRunning(final Job job) {
		Collection list = eventRunner.getRunningSnapshot();
        // True only when no running context has this job's id and the monitor is not recording for
        // the job's name.
        return checkForJobInList(job, list) && !jobMonitor.isRecordingFor(job.getJobName());
    }

	private boolean notAlreadyInQueue(final Job job) throws SchedulingException {
		Collection list = schedulerManager.getEventQueue().getQueueSnapshot();
        return checkForJobInList(job, list);
    }

    private boolean checkForJobInList(final Job job, final Collection list) {
        return getJobContextForJobInList(job, list) == null;
    }

	private JobPushContext getJobContextForJobInList(final Job job, final Collection list) {
        return getJobContextForJobInList( job.getId(), list);
    }

	/**
	 * Scans in order, skips events that are not push contexts, and returns the first one whose job
	 * id matches, or null.
	 */
	private JobPushContext getJobContextForJobInList( long jobId, final Collection list) {
		Iterator iter = list.iterator();

		while (iter.hasNext()) {
			Event event = (Event) iter.next();

			if (event instanceof JobPushContext) {
				JobPushContext jobContext = (JobPushContext) event;

				if (jobContext.getJob().getId() == jobId) {
                    return jobContext;
                }
			}
		}

		return null;
	}

	public void setSchedulerManager(final SchedulerManager manager) {
        schedulerManager = manager;
    }

	/**
	 * Notification from a Job Event that it's status has changed.
     *
     * <p>
     * These notifications are re-broadcast to the observers of the message sender.
     * </p>
	 */
	public void subjectNotification(final Subject subject, final Object data) {
		if (data instanceof AbstractEvent) {
			AbstractEvent event = (AbstractEvent) data;
            // The switch has only a default branch, so every event context is forwarded under
            // StatusChange; data that is not an AbstractEvent is dropped.
            switch (event.getContext()) {
				default:
                    messageSender.notifyObservers("StatusChange", event);
			}
		}
	}

    public void setSystem(BackupSystem system) {
        this.system = system;
    }
}
