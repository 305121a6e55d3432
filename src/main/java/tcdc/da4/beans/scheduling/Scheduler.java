/*
 * Contract for work that a scheduler manager polls periodically; the manager injects itself into
 * it.
 */
package tcdc.da4.beans.scheduling;

public interface Scheduler {
	public void setSchedulerManager(SchedulerManager manager);
	
	public void doWork() throws SchedulingException;
}
