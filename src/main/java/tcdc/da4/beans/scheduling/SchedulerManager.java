/*
 * Contract for a startable, stoppable manager that registers schedulers, exposes the shared event
 * queue and shuts them down.
 */
package tcdc.da4.beans.scheduling;

import java.util.List;

import tcdc.common.threading.StartableStoppable;

public interface SchedulerManager extends StartableStoppable {
	public void registerScheduler(Scheduler sched);
	
	public void deregisterScheduler(Scheduler sched);
	
	public List getSchedulers();

	public EventQueue getEventQueue() throws SchedulingException;
	
	public void close() throws SchedulingException;
}
