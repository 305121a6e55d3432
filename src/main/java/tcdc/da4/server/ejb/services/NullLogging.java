package tcdc.da4.server.ejb.services;

import java.util.List;

import tcdc.da4.beans.job.statistics.JobLog;
import tcdc.da4.server.interfaces.LogEntryIdentifier;
import tcdc.da4.server.interfaces.Logging;

/**
 * A null implementation of the {@link Logging}...
 * to be used when disabled
 *
 */
public class NullLogging implements Logging {

	/**
	 * Does nothing
	 */
	public void keepLogs(int numberToKeep) {
		// does nothing
	}

	/**
	 * Does nothing
	 */
	public LogEntryIdentifier addLog(JobLog log) {
		return null;
	}

	/**
	 * Does nothing
	 */
	public JobLog getLog(String identifier) {
		return null;
	}

	/**
	 * Does nothing
	 */
	public List<LogEntryIdentifier> getLogList() {
		return null;
	}

}
