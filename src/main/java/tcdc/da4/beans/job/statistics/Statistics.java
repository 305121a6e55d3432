package tcdc.da4.beans.job.statistics;

import java.io.Serializable;
import java.util.Calendar;
import java.util.List;

public interface Statistics extends Serializable {
	/**
	 * Values returned by getStatus. TotallingStatistics compares them with equals, so the exact
	 * text matters.
	 */
	static final String OK = "OK";
	static final String PARTIAL_SUCCESS = "Partial success";
	static final String FAILURE = "Failed";
	static final String CANCELLED = "Cancelled by user";

	/**
	 * @return The current destination that is handled.
	 */
	String getDescription();

	/**
	 * @return Summary status
	 */
	String getStatus();

	/**
	 * @return the starting time.
	 */
	Calendar getStart();

	/**
	 * @return the ending time.
	 */
	Calendar getEnd();

	/**
	 * @return The time taken to get from the start time to the ending time.
	 */
	long getDuration();

	/**
	 * Summed by name as "totalKBytes" in TotallingStatistics, so renaming this getter changes that
	 * total.
	 */
	long getTotalKBytes();

	long getTotalNumberOfFiles();

	long getTotalNumberOfDirs();

	/**
	 * @return <code>true</code> if this statistics has been cancelled.
	 */
	boolean isCancelled();

	long getActualFilesCopied();

	/**
	 * @return a list of ListEntry containing files that could not be copied.
	 */
	List getErrors();

	/**
	 * @return a list of ListEntry containing files that might be ok, but come
	 *         with an associated message.
	 */
	List getWarnings();

	/**
	 * @return a list of descriptions of skipped files.
	 */
	List<String> getSkippedFiles();

	/**
	 * Implementations return a list of NamedList entries for display.
	 */
	Object getValuesForDisplay();

	void addMessage(String message);

	/**
	 * Returns the list of free-text messages associated to this job
	 */
	public List getMessages();
}
