/*
 * Tracks running jobs by name, one JobMonitorSlot each, using progress messages from the
 * JobRunTopic and a once-a-second timer. onMessage routes three payload types to the matching slot
 * and then announces a StatusChange. Each timer run kills slots silent past the timeout, then
 * hands completed slots to the JobCompletedHandler and removes them. Callers register jobs with
 * accept and query slots, statistics and logs by job name. The slot map is a ConcurrentHashMap
 * shared by the listener, the timer thread and callers.
 */
package tcdc.da4.beans.job;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;

import org.apache.log4j.Logger;

import tcdc.da4.agent.MessageForJob;
import tcdc.da4.beans.job.statistics.JobLog;
import tcdc.da4.beans.job.statistics.RuntimeDestinationStatisticImpl;
import tcdc.da4.beans.job.statistics.RuntimeJobStatistics;
import tcdc.da4.beans.scheduling.jms.MessageSender;
import tcdc.da4.event.JobDestinationProgressEvent;
import tcdc.da4.event.ServerStateChange;
import tcdc.da4.factory.MessagingException;

public class JobMonitor extends TimerTask implements MessageListener {

	private static final Logger log = Logger.getLogger(JobMonitor.class);
	
	private Map<String, JobMonitorSlot> slots = 
		new ConcurrentHashMap<String, JobMonitorSlot>();
	
	/**
	 * Tasks are timed out if no message is received in timeout milliseconds
	 */
	private long timeout = 5 * 60 * 1000;
	
	private Timer timer;

    private final MessageSender messaging;

    /**
     * The same payload object is sent with every StatusChange notification.
     */
    private Serializable stateChange = new ServerStateChange(1001);

    private final JobCompletedHandler handler;

    /**
     * Name of the constructing thread, logged when a timer run fails.
     */
    private String createdBy = Thread.currentThread().getName();
	
	public JobMonitor(MessageSender messaging, JobCompletedHandler handler) throws MessagingException {
		super();
		this.messaging=messaging;
		this.handler=handler;
		messaging.getMessagingService().attachListener("JobRunTopic", this, false);
		// A daemon timer, so it does not keep the JVM alive; this task runs at once and then every
		// second. A TimerTask can be scheduled only once, so a stopped monitor cannot be
		// restarted.
		timer = new Timer(true);
		timer.schedule(this, 0, 1000);		
		log.info("Job monitor started");
	}
	
	/**
	 * Cancels the timer before clearing slots and detaching; a failure to detach is only logged.
	 */
	public void stop() {
		timer.cancel();
		timer = null;
		try {
			slots.clear();
            messaging.getMessagingService().removeListener("JobRunTopic", this);
		} catch (MessagingException e) {
			log.error("Error detaching from JobRunTopic", e);
		}
		log.info("Job monitor stopped");
	}

	/**
	 * Keyed by job name, so accepting a job whose name is already recorded replaces that slot and
	 * its statistics.
	 */
	public void accept(Job job) {
		if (job == null) throw new RuntimeException("Cannot pass null job to the monitor");
		if (job.getDestinations().size()==0) throw new RuntimeException("Cannot pass a job with no destinations to the monitor");
		slots.put(job.getJobName(), new JobMonitorSlot(job));
	}
	
	/**
	 * Throws RuntimeException for a name with no slot, as the other lookups that use
	 * checkSlotExists do; a slot already removed by cleanCompleted counts as absent.
	 */
	public boolean isJobComplete(String jobName) {
		checkSlotExists(jobName);
        JobMonitorSlot slot = slots.get(jobName);
        return slot.isCompleted();
	}

	/**
	 * Events for jobs not recorded here are dropped, as in the two overloads below.
	 */
	private void processProgressEvent(JobDestinationProgressEvent progress) {
        JobMonitorSlot slot = slots.get(progress.getJobName());
		if (slot == null) return;
		slot.updateUsing(progress);
	}

    /**
     * Sets the destination's current task text, e.g. message Copying at 40 gives Copying (40%),
     * and resets the slot's silence clock used for timeouts.
     */
    private void processProgressEvent(MessageForJob msgForJob) {
        JobMonitorSlot slot = slots.get(msgForJob.getJobName());
        if (slot == null) return;

        RuntimeJobStatistics statistics = slot.getStatistics();
        RuntimeDestinationStatisticImpl destStats = 
            (RuntimeDestinationStatisticImpl)statistics.getStatisticsFor(msgForJob.getDestination());
        destStats.setCurrentTask(msgForJob.getMessage() + " (" + msgForJob.getPctComplete() + "%)");
        
        slot.updateLastMsgReceived();       
    }

    /**
     * Merges the runtime stats into the destination's statistics and resets the silence clock.
     */
    private void processProgressEvent(RTStatsUpdate statsUpdate) {
        JobMonitorSlot slot = slots.get(statsUpdate.getJobName());
        if (slot == null) return;

        RuntimeJobStatistics statistics = slot.getStatistics();
        RuntimeDestinationStatisticImpl destStats = 
            (RuntimeDestinationStatisticImpl)statistics.getStatisticsFor(statsUpdate.getDestination());
        destStats.updateUsing(statsUpdate.getRuntimeStats());
       	
        slot.updateLastMsgReceived();
    }
	
	/**
	 * Payloads are tested by separate ifs, not else-if, so an object of several types is processed
	 * by each. The finally broadcasts even when the payload could not be read. Messages that are
	 * not an ObjectMessage are ignored without a broadcast.
	 */
	public void onMessage(Message msg) {
		if (msg instanceof ObjectMessage) {
			ObjectMessage objMsg = (ObjectMessage)msg;
			try {
				Serializable object = objMsg.getObject();
				if (log.isDebugEnabled()) log.debug("Job Monitor received message " + object);
				if (object instanceof JobDestinationProgressEvent) {
					JobDestinationProgressEvent progress = (JobDestinationProgressEvent)object;
					processProgressEvent(progress);
				} 
				if (object instanceof MessageForJob) {
					MessageForJob msgForJob = (MessageForJob)object;
					processProgressEvent(msgForJob);
				}
                if (object instanceof RTStatsUpdate) {
                    RTStatsUpdate statsUpdate = (RTStatsUpdate)object;
                    processProgressEvent(statsUpdate);
                }
			} catch (JMSException e) {
				log.error("Error extracting payload: JMS Exception follows:", e);
				log.error("Liked JMS Exception is : ",e.getLinkedException());
                return;
            } finally {
                broadcastUpdate();
			}
		}
	}

    private void broadcastUpdate() {
        messaging.notifyObservers("StatusChange", stateChange);
    }
	
	public boolean isRecordingFor(String jobName) {
		return slots.containsKey(jobName);
	}
	
	/**
	 * Called from run; broadcasts at most once per pass, and only if a slot was removed.
	 */
	public void cleanCompleted() {
        boolean broadcast = false;
		Iterator<String> iter = slots.keySet().iterator();
		while (iter.hasNext()) {
			String jobName = iter.next();
            JobMonitorSlot slot = slots.get(jobName);
            if (slot.isCompleted() ) {
                // Handled here, just before removal, so that a slot completing between the passes
                // is never removed unhandled, and the job stays recorded until it is handled.
                handler.complete(slot);
			    iter.remove();
                broadcast = true;
            }
		}
        if (broadcast)
            broadcastUpdate();

	}

	/**
	 * Takes milliseconds directly.
	 */
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	/**
	 * Converts to milliseconds, e.g. 30 with TimeUnit.SECONDS gives 30000.
	 */
	public void setTimeout(int timeout, TimeUnit seconds) {
		this.timeout = TimeUnit.MILLISECONDS.convert(timeout, seconds);		
	}

	@Override
	public void run() {
        // Catches every Throwable because an exception escaping a TimerTask ends the Timer's
        // thread, and with it all later timeout checks.
        try {
            for (String jobName : slots.keySet()) {
                JobMonitorSlot slot = slots.get(jobName);
                // Only slots that are not complete and have been silent longer than timeout, five
                // minutes by default, are killed.
                if (slot.getTimeSinceLastMessage() > timeout &&
                    !slot.isCompleted()) {
                    slot.kill();
                }
            }
            cleanCompleted();
        } catch (Throwable t) {
            log.error("I was created by " + createdBy);
            log.error("Error updating monitor", t);
        }
	}

	public boolean isJobInStatus(String jobName, int status) {
		checkSlotExists(jobName);
		JobMonitorSlot slot = slots.get(jobName);
		return slot.isJobInStatus(status);
	}

	public JobMonitorSlot getSlotFor(String jobName) {
		checkSlotExists(jobName);
		return slots.get(jobName);
	}

	public RuntimeJobStatistics getStatsFor(String jobName) {
		checkSlotExists(jobName);
		return getSlotFor(jobName).getStatistics();
	}

    /**
     * A new map on each call, keyed by each slot's job name; it does no name check and gives an
     * empty map when nothing is recorded.
     */
    public Map<String, RuntimeJobStatistics> getAllStatstics() {
        Map<String, RuntimeJobStatistics> allRealtimeStatistics = new HashMap<String, RuntimeJobStatistics>();
        for (JobMonitorSlot slot : slots.values()) {
            RuntimeJobStatistics statistics = slot.getStatistics();
            allRealtimeStatistics.put(slot.getJob().getJobName(),statistics);
        }
        return allRealtimeStatistics;
    }

	/**
	 * Throws RuntimeException through getSlotFor for an unknown name.
	 */
	public JobLog getJobLogFor(String jobName) {
		JobMonitorSlot slotFor = getSlotFor(jobName);
		return slotFor.getJobLog();
	}

	private void checkSlotExists(String jobName) {
		if (!slots.containsKey(jobName)) {
			throw new RuntimeException("Unable to monitor slot for job "+jobName);
		}		
	}
}
