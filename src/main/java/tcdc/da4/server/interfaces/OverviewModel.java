package tcdc.da4.server.interfaces;

import java.util.Collection;
import java.util.Map;

import tcdc.common.factory.FactoryException;
import tcdc.da4.beans.job.statistics.RuntimeJobStatistics;
import tcdc.da4.beans.scheduling.SchedulingException;
import tcdc.da4.util.Subject;

/**
 * Represents the models used in the overview view of the GUI.
 * 
 *
 * TODO: consider rename to "SummaryModel" so that it is not
 * confused with Jobs and their statistics.
 */
public interface OverviewModel extends Subject {

	public int getNumberOfJobsInSystem();

	public boolean isSchedulerRunning();
	
	public int getNumberOfUnreadWarnings();
	
	public int getNumberOfUnreadErrors();

	/**
	 * Mapping of Job Description strings to the relevant statistics object
	 * @return
	 */
	public Map<String, RuntimeJobStatistics> getRuntimeStatisticsForRunningJobs();
	
	/**
	 * May throw SchedulingException.
	 */
	public Collection getQueuedJobs() throws SchedulingException;

	public void close() throws FactoryException;

}
