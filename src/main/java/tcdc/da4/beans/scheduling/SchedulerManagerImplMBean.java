/*
 * Management operations to start, stop and query the scheduler manager's service thread.
 */
package tcdc.da4.beans.scheduling;

import tcdc.common.threading.ThreadingException;

public interface SchedulerManagerImplMBean {
	void stop() throws ThreadingException;

	void start() throws ThreadingException;

    boolean isServiceRunning();
}
