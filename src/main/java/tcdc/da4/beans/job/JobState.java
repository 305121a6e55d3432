/*
 * Integer state codes that JobMonitorSlot stores for each destination.
 */
package tcdc.da4.beans.job;

public interface JobState
{
	int STARTED = 0;
	int COMPLETED = 1;
	int GENERAL_ERROR = 2;
	int KILLED = 3;
}
