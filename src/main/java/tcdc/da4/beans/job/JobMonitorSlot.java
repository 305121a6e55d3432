/*
 * Tracks one running job, keeping a JobState code for each destination, keyed by the destination's
 * URI path, along with the job's runtime statistics and its completion log. The constructor marks
 * every destination STARTED and gives each a placeholder error in the log. updateUsing then sends
 * runtime-stat events to the statistics object and all other progress events to the state map and
 * log. Every event refreshes the last-message time that getTimeSinceLastMessage measures from.
 * kill and a GENERAL_ERROR event overwrite the state of every destination at once.
 */
package tcdc.da4.beans.job;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

import tcdc.da4.beans.job.statistics.JobLog;
import tcdc.da4.beans.job.statistics.JobLogImpl;
import tcdc.da4.beans.job.statistics.RuntimeDestinationStatistic;
import tcdc.da4.beans.job.statistics.RuntimeDestinationStatisticImpl;
import tcdc.da4.beans.job.statistics.RuntimeJobStatistics;
import tcdc.da4.beans.job.statistics.RuntimeJobStatisticsImpl;
import tcdc.da4.beans.job.statistics.Statistics;
import tcdc.da4.beans.job.statistics.StatisticsImpl;
import tcdc.da4.beans.rules.MutableURI;
import tcdc.da4.event.JobDestinationProgressEvent;
import tcdc.da4.event.JobDestinationRTStatsEvent;

public class JobMonitorSlot
{
	private static final Logger log = Logger.getLogger(JobMonitorSlot.class);	
	
	private final Job job;
	private long lastMsgReceived;
	/**
	 * Maps destination path to a JobState code. The keys are fixed here in the constructor,
	 * because updateInternalState never adds a path it does not already hold.
	 */
	private Map<String,Integer> destStates = new HashMap<String,Integer>();
	private RuntimeJobStatisticsImpl runtimeStats;
	private JobLogImpl jobLog;
	
	public JobMonitorSlot(Job job)
	{
		this.job = job;
		// Starts each destination with a "no information received" error, so a destination that
		// never reports still shows a reason in the log.
		this.jobLog = this.createDefaultJobLog(job);
		this.runtimeStats = new RuntimeJobStatisticsImpl(job);
		Iterator<MutableURI> iter = job.getDestinations().iterator();
		while (iter.hasNext())
		{
			MutableURI element = iter.next();
			// The key is the URI path alone, so destinations that differ only by host share one
			// entry.
			this.destStates.put(element.toURI().getPath(),JobState.STARTED);
		}
		// Starts the silence timer at construction, before any message has arrived.
		this.updateLastMsgReceived();
	}

	private JobLogImpl createDefaultJobLog(Job job)
	{
		JobLogImpl log = new JobLogImpl(job);
		Iterator<MutableURI> iter = job.getDestinations().iterator();
		while (iter.hasNext())
		{
			MutableURI dest = iter.next();
			String destPath = dest.toURI().getPath();
			StatisticsImpl stats = new StatisticsImpl(destPath);
			stats.addError("No information was received from "+dest.getHost()+". Please check the logs on this machine to see if there was an error");
			log.addStatisticsFor(destPath,stats);
		}
		return log;
	}

	public void updateLastMsgReceived()
	{
		lastMsgReceived = System.currentTimeMillis();
	}
	
	public boolean isCompleted()
	{
		// completed once every destination reports the same state and that state is not STARTED
		Set<Integer> states = new HashSet<Integer>(destStates.values());
		Integer firstState = null;
		// With no destinations the set is empty, firstState stays null and the result is false.
		// Example: states {COMPLETED, COMPLETED} give the set {1}, so the result is true;
		// {COMPLETED, KILLED} give a set of size 2, so it is false.
		if (states.size() > 0)
		{
			firstState = states.iterator().next();
		}
		return states.size() == 1 && (firstState != null && firstState.intValue() != JobState.STARTED);
	}
	
	public long getTimeSinceLastMessage()
	{
		// Milliseconds since construction or since the last updateUsing call.
		return System.currentTimeMillis() - lastMsgReceived;
	}

	public boolean isJobInStatus(int status)
	{
		// True when at least one destination currently holds the given status, not when all of
		// them do.
		Set<Integer> states = new HashSet<Integer>(this.destStates.values());
		return states.contains(status);
	}
	
	public void kill()
	{
		Iterator<MutableURI> iter = job.getDestinations().iterator();
		while (iter.hasNext())
		{
			MutableURI element = iter.next();
			// With at least one destination, every state becomes KILLED, so isCompleted returns
			// true afterwards.
			this.destStates.put(element.toURI().getPath(),JobState.KILLED);
		}
	}
	
	public Map<String,Integer> getState()
	{
		// A read-only view of the live map, so it shows later state changes.
		return Collections.unmodifiableMap(this.destStates);
	}
	
	public RuntimeJobStatistics getStatistics()
	{
		return runtimeStats;
	}
	
	public Job getJob()
	{
		return this.job;
	}

	public void updateUsing(JobDestinationProgressEvent progress)
	{
		if (progress instanceof JobDestinationRTStatsEvent)
		{
			// Runtime-stat events change no destination state and add nothing to the job log.
			this.updateRTStats(progress);
		}
		else
		{
			// A GENERAL_ERROR event needs no destination. JobPushContext sends one with a null
			// destination, and every path is set to GENERAL_ERROR.
			if (progress.getContext() == JobState.GENERAL_ERROR)
			{
				Iterator<String> iter = destStates.keySet().iterator();
				while (iter.hasNext())
				{
					String path = iter.next();
					this.destStates.put(path,JobState.GENERAL_ERROR);
				}
			}
			else
			{
				String key = progress.getDestination().getPath();
				this.updateInternalState(progress,key);
			}
		}
		// Runs for every event, including runtime-stat events and events for unknown paths.
		this.updateLastMsgReceived();
	}

	private void updateInternalState(JobDestinationProgressEvent progress, String key)
	{
		// An unknown path is only logged and the map does not grow. Its Statistics are still added
		// to the job log below.
		if (!this.destStates.containsKey(key))
		{
			log.warn("Received progress for job "+progress+" and dest "+progress.getDestination()+" but I have no mapping for this");
			log.warn("Mappings: "+destStates);
		}
		else
		{
			this.destStates.put(key, progress.getContext());
		}
		if (progress.getData() instanceof Statistics)
		{
			this.jobLog.addStatisticsFor(progress.getDestination().getPath(),(Statistics)progress.getData());
		}
	}
	
	private void updateRTStats(JobDestinationProgressEvent progress)
	{
		JobDestinationRTStatsEvent rtEvent = (JobDestinationRTStatsEvent)progress;
		RuntimeDestinationStatistic source = rtEvent.getRuntimeStatistics();
		// Looks up the destination's entry by URI and casts it to the mutable implementation
		// before copying the new values into it.
		RuntimeDestinationStatisticImpl dest = (RuntimeDestinationStatisticImpl)this.getStatistics().getStatisticsFor(progress.getDestination());
		log.debug("Updating statistics for destination "+dest+" using "+source);		
		dest.updateUsing(source);
	}

	public JobLog getJobLog()
	{
		return this.jobLog;
	}	
}
