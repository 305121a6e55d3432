/*
 * Lists, fetches and adds job logs. keepLogs takes the number of logs to retain.
 */
package tcdc.da4.server.interfaces;

import java.util.List;

import tcdc.da4.beans.job.statistics.JobLog;

public interface Logging {

	List<LogEntryIdentifier> getLogList();

	JobLog getLog(final String name);

	void keepLogs(final int numberOfLogs);
	LogEntryIdentifier addLog(final JobLog log);
	
}
