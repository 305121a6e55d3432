/*
 * Callback invoked with a JobMonitorSlot once a job completes.
 */
package tcdc.da4.beans.job;

public interface JobCompletedHandler {
    void complete(JobMonitorSlot slot);

}
