package tcdc.da4.beans.job;

import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

import tcdc.da4.beans.job.recurrence.AbstractStatefulRecurrence;
import tcdc.da4.beans.job.recurrence.Recurrence;
import tcdc.da4.beans.job.statistics.JobLogImpl;
import tcdc.da4.beans.job.statistics.RuntimeDestinationStatisticImpl;
import tcdc.da4.beans.job.statistics.RuntimeJobStatistics;
import tcdc.da4.beans.job.statistics.RuntimeJobStatisticsImpl;
import tcdc.da4.beans.job.statistics.StatisticsImpl;
import tcdc.da4.beans.rules.MutableURI;
import tcdc.da4.beans.rules.RuleMatch;
import tcdc.da4.beans.rules.SingleDirectoryRule;
import tcdc.da4.event.ModelEvent;
import tcdc.da4.event.ServerStateChange;
import tcdc.da4.util.DefaultSubjectImpl;

/**
 * Implementation of the job context.
 * <p>
 * The job context contains all of the information that is necessary to perform the backup operation,
 * as well as supporting methods that control how it is executed. It also handles notifying the
 * GUI model of the current state of the job, as well as handling overall statistics on the
 * job's runtime.
 * </p>
 *
 */
public abstract class AbstractJobContext extends DefaultSubjectImpl implements JobContext {
    private static final long serialVersionUID = 1L;
    private static final Logger log = Logger.getLogger(AbstractJobContext.class);
    /**
     * The real time statistics instance this one works with
     */
    protected RuntimeJobStatisticsImpl statistics;
    /**
     * Easy way to tell if we are still running
     */
    protected boolean running = false;
    /**
     * The actual job that this class manages
     */
    private Job job;
    /**
     * If an error was thrown by this job, it will be set here
     */
    private Throwable runErrorState = null;
    /**
     * Indicates if the last run of this job completed without failure
     */
    private boolean completedOK = false;
    /**
     * Used to notify the GUI of a change in the server's state.
     */
    private ServerStateChange serverStateChange = new ServerStateChange(1001);

    /**
     * Constructor
     *
     * @param job
     */
    public AbstractJobContext(Job job) {
        this.job = job;
    }

    /**
     * Implement the actual backup operation.
     * <p>
     * When performing the backup operation, please make sure to include updates to the
     * real time statistics whenever possible so that the user is always kept informed of
     * what is going on. Anything thrown here is caught by run() and recorded as the
     * job's error.
     * </p>
     *
     * @throws java.lang.Throwable
     */
    protected abstract void performBackup() throws Throwable;

    /**
     * Overridden from runnable. Do the backup job, and end by notifying the GUI if possible.
     * There isn't a return state for this job, since it is being run by a different instance.
     */
    public void run() {
        try {
            // The flag is set before the statistics are rebuilt, so the job counts as running for
            // the whole setup phase.
            running = true;
            // A fresh statistics object is created on every run, so the realtime figures never
            // carry over from an earlier run.
            resetStatistics();
            setupStatistics(getJob().getDestinations());
            // The actual backup operation will be done here
            performBackup();
            setCompletedOK(true);
        } catch (Throwable ex) {
            setCompletedOK(false);
            String jobName = "<unknown>";
            jobName = getJob().getJobName();
            // The subclass must return a non-null job log here, because errors are recorded on its
            // overall completion statistics.
            getJobLog().getOverallCompletionStatistics()
                    .addError(MessageFormat.format("Unable to run job {0}, got error {1}", jobName, ex.getMessage()), ex);
            setRunErrorState(ex);
        } finally {
            // Lastly, notify the GUI so that it can do whatever it needs
            // to for this job
            doNotify(this, new ModelEvent(5, getJobLog()));
        }
        // The flag is cleared only after the notification, so listeners still see the job as
        // running while they handle it.
        running = false;
    }

    /**
     * Get the job that this context is managing
     *
     * @return job
     */
    public Job getJob() {
        return job;
    }

    /**
     * Get the exception that this job completed with, if there was one
     *
     * @return exception
     */
    public Throwable getException() {
        return runErrorState;
    }

    /**
     * Has this job completed without failure?
     *
     * @return completed without failure = true
     */
    public boolean getCompletedWithoutFailure() {
        return completedOK;
    }

    /**
     * Get a verbal description of this job
     *
     * @return description
     */
    public String getDescription() {
        // Get data about the Job
        return getJob().getJobName();
    }

    /**
     * Set the status of whether this job completed OK
     *
     * @param completedOK
     */
    protected void setCompletedOK(boolean completedOK) {
        this.completedOK = completedOK;
    }

    /**
     * Set the exception that this job failed with
     *
     * @param runErrorState
     */
    protected void setRunErrorState(Throwable runErrorState) {
        this.runErrorState = runErrorState;
    }

    /**
     * Tell the job that it is finished. If the job occurs on a recurrence and completed
     * without failure, the last recurrence is set to the current time; otherwise the
     * failure is recorded on the job.
     *
     * @param timeOfCompletion
     */
    public void completed(long timeOfCompletion) {
        // If the job is recurring, update the last occurred on field
        Recurrence rec = getJob().getRecurrence();
        // A null or non-stateful recurrence fails this check, so those jobs never record a
        // completion time or a failure.
        if (rec instanceof AbstractStatefulRecurrence) {
            // Check to see if the job completed without error
            if (this.getCompletedWithoutFailure()) {
                // Occurred on should be set to whatever moment the job completed
                AbstractStatefulRecurrence statefulRecurrence = ((AbstractStatefulRecurrence) rec);
                // right now. If the job gave an error, don't reset it.
                statefulRecurrence.setLastOccurredOn(Calendar.getInstance());
                // A time of zero and a count of zero mark the job as having no failures since its
                // last good run.
                job.setTimeOfLastFailure(0l);
                job.setFailuresSinceLastGoodExecution(0);
                if (log.isInfoEnabled()) {
                    log.info(
                            "Job " + getJob() + " completed without failure" +
                                    ", and will next run on " +
                                    DateFormat.getDateTimeInstance().format(statefulRecurrence.nextOccurrence().getTime()));
                }
            } else {
                // The completion time passed in is used only on this path. A successful run takes
                // the current clock instead.
                job.setTimeOfLastFailure(timeOfCompletion);
                // The count grows by one for each failed completion in a row. For example, the
                // third consecutive failure leaves it at 3.
                job.setFailuresSinceLastGoodExecution(job.getFailuresSinceLastGoodExecution() + 1);
                log.info("Job " + getJob() + " time not being reset, since it did not appear to" +
                        " complete without error");
            }
        }
    }

    /**
     * Get the real-time stats associated with this context
     *
     * @return realtime stats
     */
    protected RuntimeDestinationStatisticImpl getRealtimeStats() {
        // The statistics object is null until resetStatistics() runs, so this must only be called
        // during or after run().
        return (RuntimeDestinationStatisticImpl) statistics.getRealtimeStats();
    }

    /**
     * Add a statistics instance for this job's statistics. This instance only
     * covers the information as it pertains to the job as a whole. This may
     * contain multiple rules for multiple destinations, but the stats will be
     * for the job as a whole.
     */
    protected void setupStatistics(Collection destinations) {
        // Set up the stats for the job as a whole
        Iterator iterator = destinations.iterator();
        while (iterator.hasNext()) {
            // Each destination must be a MutableURI. Its string form becomes the key under which
            // the job log stores its statistics.
            MutableURI destination = (MutableURI) iterator.next();
            StatisticsImpl stat = new StatisticsImpl(destination.getHost() + ", " +
                    destination.toURI().getPath());
            getJobLog().addStatisticsFor(destination.toString(), stat);
        }
    }

    /**
     * Add statistics for a set of rules. The rulematch contains all the information that is
     * necessary to figure out how big this job is going to be
     *
     * @param matchingMap
     */
    protected void setupStatistics(Map<SingleDirectoryRule, RuleMatch> matchingMap, Collection<MutableURI> destinations) {
        int fileCount = 0;
        int dirCount = 0;
        // First determine how many files total this job plans to copy. Sum them
        // since we are treating all of the destinations as a whole
        for (SingleDirectoryRule rule : matchingMap.keySet()) {
            // Totals are summed across all rules. For example, rules matching 3 and 4 files give a
            // file count of 7.
            RuleMatch match = matchingMap.get(rule);
            fileCount += match.getFiles().size();
            dirCount += match.getDirs().size();
        }
        // Update the statistics instances for each destination
        for (MutableURI destination : destinations) {
            // The lookup uses the same string key that setupStatistics(destinations) registered,
            // so that method must run first.
            StatisticsImpl statistic = getJobLog().getStatsFor(destination.toString());
            // Every destination receives the full total rather than a share of it.
            statistic.setFiles(fileCount);
            statistic.setDirs(dirCount);
        }
    }

    /**
     * Advances the current file number so that the realtime statistics can give an
     * indication of how up to date the progress is.
     */
    protected void updateStatistics() {
        this.getRealtimeStats().incrementCurrentFileNumber();
        // The same ServerStateChange instance is sent on every update rather than a new one.
        doNotify(this, serverStateChange);
    }

    /**
     * Reset the statistics so that they show up-to-date information
     */
    protected void resetStatistics() {
        statistics = new RuntimeJobStatisticsImpl(getJob());
    }

    /**
     * Get the statistics for this context
     *
     * @return statistics
     */
    public RuntimeJobStatistics getStatistics() {
        return statistics;
    }

    /**
     * Get the job log. Returns null here; the subclass should override
     * the implementation.
     *
     * @return
     */
    protected JobLogImpl getJobLog() {
        // run(), stop() and both setupStatistics methods dereference this result, so subclasses
        // must override it with a non-null log.
        return null;
    }

    /**
     * Check to see if two job contexts are equal. They are equal if the
     * actual job is the same.
     *
     * @param o
     * @return equal
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AbstractJobContext)) {
            return false;
        }
        AbstractJobContext abstractJobContext = (AbstractJobContext) o;
        // Contexts are equal when their jobs are equal, whatever their subclass. Two contexts with
        // null jobs are also equal.
        if (job != null ? !job.equals(abstractJobContext.job) : abstractJobContext.job != null) return false;
        return true;
    }

    /**
     * Implement hashCode. It is basically the job's hashcode.
     *
     * @return
     */
    public int hashCode() {
        return (job != null ? job.hashCode() : 0);
    }

    /**
     * Stop this job
     */
    public void stop() {
        getJobLog().getOverallCompletionStatistics().addError("Job was cancelled by user");
        Iterator iterator = getJobLog().getStatisticsForDestinations().iterator();
        while (iterator.hasNext()) {
            // The job log must contain only StatisticsImpl instances for its destinations.
            StatisticsImpl stats = (StatisticsImpl) iterator.next();
            stats.setCancelled(true);
        }
        running = false;
    }

    /**
     * Set the current task
     *
     * @param taskName
     */
    protected void setCurrentTask(String taskName) {
        getRealtimeStats().setCurrentTask(taskName);
        doNotify(this, serverStateChange);
    }
}
