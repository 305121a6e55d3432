/*
 * Runs one push of a backup job as a scheduled Event. It contacts the computers involved through
 * an InterfaceCollector, runs a sanity check, finds the matching source files and pushes them to
 * the destinations. Outcomes go out as JobDestinationProgressEvents on "JobRunTopic": one
 * COMPLETED event with cancelled statistics for each destination on a stop, or a single
 * GENERAL_ERROR event with no destination on any failure. Errors are added to the overall
 * completion statistics of the shared job log. stop() sets the collector's flag, which run() reads
 * between stages.
 */
package tcdc.da4.beans.job.push;

import java.util.Collection;
import java.util.Iterator;

import org.apache.log4j.Logger;

import tcdc.da4.beans.job.Job;
import tcdc.da4.beans.job.JobState;
import tcdc.da4.beans.job.statistics.JobLog;
import tcdc.da4.beans.job.statistics.RuntimeDestinationStatisticImpl;
import tcdc.da4.beans.job.statistics.RuntimeJobStatisticsImpl;
import tcdc.da4.beans.job.statistics.StatisticsImpl;
import tcdc.da4.beans.job.step.GetMatchingSourceFiles;
import tcdc.da4.beans.job.step.InterfaceCollector;
import tcdc.da4.beans.job.step.JobSanityCheck;
import tcdc.da4.beans.job.step.PushMatchingFilesToDestinations;
import tcdc.da4.beans.rules.MutableURI;
import tcdc.da4.beans.scheduling.Event;
import tcdc.da4.event.JobDestinationProgressEvent;
import tcdc.da4.factory.MessagingException;
import tcdc.da4.server.ejb.agent.RemoteObjectFinder;
import tcdc.da4.server.interfaces.MessagingService;
import tcdc.da4.util.DefaultSubjectImpl;

public class JobPushContext extends DefaultSubjectImpl implements Event
{	
	private static final long serialVersionUID = 1L;
	private static final Logger log= Logger.getLogger(JobPushContext.class);
	/**
	 * The transient fields are not serialized; only the job and the two step objects are.
	 */
	private final transient RemoteObjectFinder finder;
	private final transient RuntimeJobStatisticsImpl stats;
	private final transient JobLog jobLog;
	/**
	 * Created in run() and read by stop(); until it is set, stop() does nothing.
	 */
	private transient InterfaceCollector collector;
	private final transient MessagingService messaging;
	private final Job job;
	private GetMatchingSourceFiles getSources;
	private PushMatchingFilesToDestinations push;
	
	public JobPushContext(Job job, RemoteObjectFinder finder, RuntimeJobStatisticsImpl stats, JobLog jobLog, MessagingService messaging)
	{
		this.job = job;
		this.finder = finder;
		this.stats = stats;
		this.jobLog = jobLog;
		this.messaging = messaging;
	}

	public void run()
	{
		try
		{
			// This runtime object is handed to the collector, and stop() later writes its current
			// task.
			RuntimeDestinationStatisticImpl overallRuntime = (RuntimeDestinationStatisticImpl)stats.getOverallRuntime();
			collector = new InterfaceCollector(job,finder,overallRuntime);
			try
			{
				collector.collect();
			}
			catch (Exception e)
			{
				// Wrapped so that the outer catch records it and sends the GENERAL_ERROR event.
				throw new RuntimeException("Unable to contact one or more computers involved in the backup job",e);
			}
			// stop() sets this flag. It is checked after collection, again after the sanity
			// check and before the work lists go out, so a stop ends the run as cancelled.
			if (collector.getFlag().isSet())
			{
				endAsCancelled();
				return;
			}
	
			JobSanityCheck sanity = new JobSanityCheck(collector);
			if (!sanity.check())
			{
				Collection exceptions = sanity.getExceptions();
				Iterator iter = exceptions.iterator();
				while (iter.hasNext())
				{
					// Exception entries are added to the job log; any other object goes only to
					// the server log.
					Object thing = iter.next();
					if (thing instanceof Exception)
					{
						Exception element = (Exception)thing;
						jobLog.getOverallCompletionStatistics().addError("Pre job run sanity check reported:",element);
					}
					else
					{
						log.error("Got error "+thing);
					}
				}
				// Thrown after the sanity errors are logged, so the outer catch also adds "Error
				// starting job" and sends GENERAL_ERROR.
				throw new RuntimeException("The job could not be run. One of the source or destination systems was not available");
			}
			if (collector.getFlag().isSet())
			{
				endAsCancelled();
				return;
			}
	
			getSources = new GetMatchingSourceFiles(collector);
			push = new PushMatchingFilesToDestinations(collector,getSources,stats);
			// A false result ends the run as cancelled. Push errors are logged after either
			// outcome.
			if (!push.pushSourceFiles())
			{
				endAsCancelled();
			}
			logPushErrors();
		}
		catch (Throwable t)
		{
			log.error("Error running job, logging error : "+t.getMessage());
			jobLog.getOverallCompletionStatistics().addError("Error starting job",t);
			// push is null when the failure came before the push stage, and logPushErrors would
			// then fail.
			if (push != null)
			{
				logPushErrors();
			}
			// The null destination is enough, because the monitor handles GENERAL_ERROR by marking
			// every destination.
			JobDestinationProgressEvent event = new JobDestinationProgressEvent(job.getJobName(), null, JobState.GENERAL_ERROR, null);
			try
			{
				log.debug("Sending completion event to the run topic");
				messaging.sendMessage("JobRunTopic", event);
				log.debug("Done sending completion event to the run topic");
			}
			catch (MessagingException e)
			{
				// A send failure is only logged and is not rethrown.
				log.error("Error sending 'general error' event",e);
			}
		}
	}
	
	/**
	 * Nothing to do: the run ends when every destination has reported, and the job monitor's
	 * JobCompletedHandler records it.
	 */
	public void completed(long timeOfCompletion)
	{
	}

	/**
	 * A stop before any work list went out: no agent will report, so every destination is
	 * reported here as completed and cancelled.
	 */
	/**
	 * Names in the job's log each destination that could not be sent its work list.
	 */
	private void logPushErrors()
	{
		// Needs push to be set; both callers run it only after push exists.
		Iterator<Throwable> pushIter = push.getExceptions().iterator();
		while (pushIter.hasNext())
		{
			jobLog.getOverallCompletionStatistics().addError("Error starting backup", pushIter.next());
		}
	}

	private void endAsCancelled()
	{
		for (MutableURI destination : job.getDestinations())
		{
			// Labels each cancelled result "host, path".
			StatisticsImpl cancelled = new StatisticsImpl(destination.getHost() + ", " + destination.toURI().getPath());
			cancelled.setCancelled(true);
			try
			{
				// A COMPLETED state carrying cancelled statistics. The monitor sets that
				// destination's state and adds these statistics under its path. A send failure for
				// one destination is logged and the loop goes on.
				messaging.sendMessage("JobRunTopic", new JobDestinationProgressEvent(job.getJobName(), destination.toURI(), JobState.COMPLETED, cancelled));
			}
			catch (MessagingException e)
			{
				log.error("Error sending 'cancelled' event",e);
			}
		}
	}
	public String getDescription()
	{
		return "Backup job "+job.getJobName();
	}

	public Job getJob()
	{
		return this.job;
	}

	/**
	 * A stop that arrives before run() has built the collector is ignored.
	 */
	public void stop()
	{
		if (collector != null)
		{
			RuntimeDestinationStatisticImpl overallRuntime = (RuntimeDestinationStatisticImpl)stats.getOverallRuntime();
			// Shows "Stopping ... " as the current task on the overall runtime statistics while
			// the run winds down.
			overallRuntime.setCurrentTask("Stopping ... ");
			collector.getFlag().setState(true);
		}
	}
}
