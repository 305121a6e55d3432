/*
 * A JobCompletedHandler whose complete method does nothing with the slot.
 */
package tcdc.da4.beans.job;

public class NullCompletedHandler implements JobCompletedHandler
{
	public void complete(JobMonitorSlot slot)
	{	
	}
}
