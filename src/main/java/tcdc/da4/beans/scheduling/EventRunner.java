/*
 * Contract for a startable, stoppable runner that executes events concurrently up to an adjustable
 * ceiling, reports running ones and closes.
 */
package tcdc.da4.beans.scheduling;

import java.util.List;

import tcdc.common.threading.StartableStoppable;

public interface EventRunner extends StartableStoppable {
    public int getRunnerCeiling();

    public void setRunnerCeiling(int newCeiling);

    public int getRunnerEventCount();

    public List getRunningSnapshot();

    public void close() throws SchedulingException;
}
