package tcdc.da4.server.ejb.services;

import java.text.DateFormat;
import java.util.Date;

import tcdc.da4.beans.job.statistics.JobLog;
import tcdc.da4.util.Formatter;

/**
 * Provides metadata about a given log. This allows the UI to simply read the
 * metadata for a log, without having to make available the actual job
 */
public class LogMetatdata {
	private static final DateFormat formatter = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
	private final String filename;

	private String jobName;
	private String status;
	private int numErrors;
	private int numWarnings;
	private long startTime;
	private long completionTime;

	/**
	 * Creates a new LogMetadta describing the given backup job
	 * @param filename the name of the log file
	 * @param log the job log to describe
	 */
	public LogMetatdata(String filename, JobLog log) {
		this.filename = filename;
		// A log without a job gets the label "Unknown job". The completion statistics, with their
		// start and end, are dereferenced unconditionally, so they must be present.
		if (log.getJob() != null) {
			this.jobName = log.getJob().getJobName();
		} else {
			this.jobName = "Unknown job";
		}
		this.status = log.getOverallCompletionStatistics().getStatus();
		this.numErrors = log.getOverallCompletionStatistics().getErrors().size();
		this.numWarnings = log.getOverallCompletionStatistics().getWarnings().size();
		this.startTime = log.getOverallCompletionStatistics().getStart().getTimeInMillis();
		this.completionTime = log.getOverallCompletionStatistics().getEnd().getTimeInMillis();
		
	}

	/**
	 * @return the filename
	 */
	public String getFilename() {
		return filename;
	}

	/**
	 * @return the jobName
	 */
	public String getJobName() {
		return jobName;
	}

	/**
	 * @return the numErrors
	 */
	public int getNumErrors() {
		return numErrors;
	}

	/**
	 * @return the numWarnings
	 */
	public int getNumWarnings() {
		return numWarnings;
	}

	/**
	 * @return the status
	 */
	public String getStatus() {
		return status;
	}
	
	/**
	 * The format is "status, job[, start][, duration]". Start is omitted when 0. Duration appears
	 * only when both times are set and start is before completion: start 1000 and end 61000 pass
	 * 60000 ms to Formatter.getTime.
	 */
	public String toString() {
		String result = status + ", " + jobName;
		if (startTime != 0) {
			String started;
			synchronized (formatter) {
				started = formatter.format(new Date(startTime));
			}
			result += ", " + started;
		}
		if (completionTime != 0 && startTime != 0) {
			if (startTime < completionTime) {
				result += ", " + Formatter.getTime(completionTime - startTime);
			}
		}
		return result;
	}

	/**
	 * @return the startTime
	 */
	public long getStartTime() {
		return startTime;
	}

	/**
	 * @param startTime the startTime to set
	 */
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
}
