/*
 * Snapshot of system state taken once, in the constructor, and then served without refreshing: job
 * count, scheduler running flag and per-job runtime statistics keyed by string. The unread error
 * and warning counts are always zero. If any step of the capture throws, the error is logged and
 * the fields not yet filled keep their defaults, so a failure in getScheduler leaves the flag
 * false and the statistics map null. Listing queued jobs and registering or removing observers are
 * not supported and throw.
 */
package tcdc.da4.server.ejb.services;

import java.io.Serializable;
import java.util.Collection;
import java.util.Map;

import org.apache.log4j.Logger;

import tcdc.da4.beans.job.JobMonitor;
import tcdc.da4.beans.job.statistics.RuntimeJobStatistics;
import tcdc.da4.beans.scheduling.SchedulingException;
import tcdc.da4.server.interfaces.BackupSystem;
import tcdc.da4.server.interfaces.OverviewModel;
import tcdc.da4.util.Observer;
import tcdc.da4.util.SubjectException;

public class SystemSnapshotOverviewModel implements OverviewModel, Serializable {

	private static final long serialVersionUID = 1L;
	private static final Logger log = Logger.getLogger( SystemSnapshotOverviewModel.class );
	private int numJobsInSystem;
	private boolean isSchedulerRunning;
	private int numberOfUnreadErrors;
	private int numberOfUnreadWarnings;
	private Map<String, RuntimeJobStatistics> allRealtimeStatistics;

	public SystemSnapshotOverviewModel(BackupSystem system, JobMonitor monitor) {
		try {
			numJobsInSystem = system.getJobs().size();
			isSchedulerRunning = system.getScheduler().isServiceRunning();
			numberOfUnreadErrors = 0;
			numberOfUnreadWarnings = 0;
			
			// Statistics are read last, so any earlier failure leaves this map null for
			// getRuntimeStatisticsForRunningJobs.
			allRealtimeStatistics = monitor.getAllStatstics();
		} catch(Exception ex) {
			log.error( "Error while getting a snapshot of the system state", ex );
		}
	}

	public void close() {
	}

	public int getNumberOfJobsInSystem() {
		return numJobsInSystem;
	}

	public boolean isSchedulerRunning() {
		return isSchedulerRunning;
	}

	public int getNumberOfUnreadWarnings() {
		return numberOfUnreadWarnings;
	}

	public int getNumberOfUnreadErrors() {
		return numberOfUnreadErrors;
	}

	public Map<String, RuntimeJobStatistics> getRuntimeStatisticsForRunningJobs() {
		return allRealtimeStatistics;
	}

	public Collection getQueuedJobs() throws SchedulingException {
		throw new RuntimeException( "Not implemented" );
	}

	public void addObserver( Observer observer ) throws SubjectException {
		throw new SubjectException( "this implementation does not support observers" );
	}

	public void removeObserver( Observer observer ) throws SubjectException {
		throw new SubjectException( "this implementation does not support observers" );
	}

}
