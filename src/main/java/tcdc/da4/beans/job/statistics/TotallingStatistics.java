/*
 * Combines the per-destination statistics held by a JobLog into one overall summary. Nothing is
 * stored here: each getter asks the log for its current collection and aggregates it. Counters are
 * summed with a JXPath sum() over the named bean property. Times take the earliest start and
 * latest end. The status combines this object's own errors and warnings with the status of each
 * child record.
 */
package tcdc.da4.beans.job.statistics;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Iterator;

import org.apache.commons.jxpath.JXPathContext;

public class TotallingStatistics extends AbstractStatistics implements
		Statistics {
	private static final long serialVersionUID = 1L;
	private JobLog log;

	protected TotallingStatistics(JobLog log) {
		this.log = log;
	}

	public String getDescription() {
		return "Overall statistics";
	}

	public long getDurationInMs() {
		// With no child records, the duration is 0 instead of comparing two "now" instants.
		if (getStatsCollection().size() == 0)
			return 0;
		long endTime = getEnd().getTime().getTime();
		long startTime = getStart().getTime().getTime();
		// Clamped at zero in case the latest end lies before the earliest start.
		return Math.max(0, endTime - startTime);
	}

	public long getDuration() {
		// Whole seconds by integer division: 2500 ms gives 2.
		return getDurationInMs() / 1000;
	}

	private Collection getStatsCollection() {
		// With no log, an empty list is used, so every aggregate falls back to its empty-case
		// value.
		return (log == null) ? new ArrayList() : log.getStatisticsForDestinations();
	}

	private long sumField(String fieldName) {
		JXPathContext ctx = JXPathContext.newContext(getStatsCollection());
		// JXPath reads the named property from each element and returns the sum as a Double, which
		// is 0 for an empty collection. longValue drops any fraction.
		Double value = (Double) ctx.getValue("sum(" + fieldName + ")");
		return value.longValue();
	}

	public Calendar getEnd() {
		if (getStatsCollection().size() == 0)
			return Calendar.getInstance();
		Iterator iter = getStatsCollection().iterator();
		Calendar result = Calendar.getInstance();
		// Starting from the epoch, any child end time replaces it. The result is the child's own
		// Calendar object, not a copy.
		result.setTimeInMillis(0l);
		while (iter.hasNext()) {
			Statistics element = (Statistics) iter.next();
			if (element.getEnd().after(result))
				result = element.getEnd();
		}
		return result;
	}

	public long getTotalKBytes() {
		return sumField("totalKBytes");
	}

	public long getTotalNumberOfDirs() {
		return sumField("totalNumberOfDirs");
	}

	public long getTotalNumberOfFiles() {
		return sumField("totalNumberOfFiles");
	}

	public long getActualFilesCopied() {
		return sumField("actualFilesCopied");
	}

	public Calendar getStart() {
		if (getStatsCollection().size() == 0)
			return Calendar.getInstance();
		Iterator iter = getStatsCollection().iterator();
		Calendar result = Calendar.getInstance();
		// The mirror of getEnd: starting from the largest time, the earliest child start is kept.
		result.setTimeInMillis(Long.MAX_VALUE);
		while (iter.hasNext()) {
			Statistics element = (Statistics) iter.next();
			if (element.getStart().before(result))
				result = element.getStart();
		}
		return result;
	}

	public String getStatus() {
		if (isCancelled())
			return CANCELLED;
		// Own errors are checked before own warnings, so errors give FAILURE even when warnings
		// exist.
		if (getErrors().size() > 0)
			return FAILURE;
		if (getWarnings().size() > 0)
			return PARTIAL_SUCCESS;
		// Counts children whose status is anything other than OK, including "Cancelled by user"
		// and "Partial success".
		int failures = 0;
		for (Iterator iter = getStatsCollection().iterator(); iter.hasNext();) {
			Statistics element = (Statistics) iter.next();
			if (!element.getStatus().equals(OK))
				failures++;
		}
		if (failures == 0)
			return OK;
		// For example, 3 children with 3 non-OK give FAILURE, while 1 non-OK of 3 gives
		// PARTIAL_SUCCESS.
		if (failures == getStatsCollection().size())
			return FAILURE;
		return PARTIAL_SUCCESS;
	}

	public boolean isCancelled() {
		// One cancelled child makes the whole summary cancelled.
		for (Iterator iter = getStatsCollection().iterator(); iter.hasNext();) {
			Statistics element = (Statistics) iter.next();
			if (element.isCancelled())
				return true;
		}
		return false;
	}

	public Object getValuesForDisplay() {
		return NamedList.getBasicNamedListFor(this);
	}
}
