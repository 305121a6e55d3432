/*
 * A Scheduler that can also start a job at once or halt a job by its id.
 */
package tcdc.da4.beans.job;

import tcdc.da4.beans.scheduling.Scheduler;
import tcdc.da4.beans.scheduling.SchedulingException;

public interface JobScheduler extends Scheduler
{
	public void runNow(Job job) throws SchedulingException;
	
	public void haltJob(long jobId);
}
