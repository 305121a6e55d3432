package tcdc.da4.beans.scheduling;

import java.io.Serializable;

/**
 * Events can be queued in an {@link EventQueue} and executed by an {@link EventRunner}.
 */
public interface Event extends Runnable, Serializable {
	
	public String getDescription();

	/**
	 * EventRunnerImpl calls this with System.currentTimeMillis() once the event's thread has
	 * finished.
	 */
	public void completed(long completionTime);
}
