/*
 * Describes a running job as an event and observable subject, exposing its job, outcome,
 * exception, statistics and a stop operation.
 */
package tcdc.da4.beans.job;

import tcdc.da4.beans.job.statistics.RuntimeJobStatistics;
import tcdc.da4.beans.scheduling.Event;
import tcdc.da4.util.Subject;

public interface JobContext extends Event, Subject{

	Job getJob();

	Throwable getException();

	boolean getCompletedWithoutFailure();

	RuntimeJobStatistics getStatistics();

	void stop();

}
