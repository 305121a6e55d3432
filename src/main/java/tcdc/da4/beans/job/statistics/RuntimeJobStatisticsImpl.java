/*
 * Holds the live statistics of one running job: a summary record plus one record per destination
 * URI, all created as RuntimeDestinationStatisticImpl. The constructor copies the job's id and
 * name and creates one record for each of the job's destinations. Records can also be created
 * later through getStatisticsFor. Setting the total file count stores it here and pushes it into
 * every per-destination record that already exists.
 */
package tcdc.da4.beans.job.statistics;

import java.net.URI;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import tcdc.da4.beans.job.Job;
import tcdc.da4.beans.rules.MutableURI;

public class RuntimeJobStatisticsImpl implements RuntimeJobStatistics {

	private static final long serialVersionUID = 1L;
	/**
	 * Keyed by destination URI; equal URIs share one record, so a job listing the same destination
	 * twice gets one entry.
	 */
	private Map<URI, RuntimeDestinationStatistic> statsPerDestination;
	private int totalNumberOfFiles;
	private RuntimeDestinationStatistic overall;
	private final long jobId;
	private final String jobName;

	public RuntimeJobStatisticsImpl(Job job) {
		statsPerDestination = new HashMap<URI, RuntimeDestinationStatistic>();
		// The summary record starts with a file total of 0, and setTotalNumberOfFiles does not
		// change it.
		overall = new RuntimeDestinationStatisticImpl(0);
		jobId = job.getId();
		jobName = job.getJobName();
		Iterator iter = job.getDestinations().iterator();
		while (iter.hasNext()) {
			MutableURI element = (MutableURI) iter.next();
			// Called only for its side effect of creating the record; totalNumberOfFiles is still
			// 0 here, so these records start with a total of 0.
			getStatisticsFor(element.toURI());
		}
	}

	public long getJobId() {
		return jobId;
	}

	public String getJobName() {
		return jobName;
	}

	public RuntimeDestinationStatistic getOverallRuntime() {
		return overall;
	}

	public RuntimeDestinationStatistic getStatisticsFor(URI destination) {
		// Creates the record on first lookup, seeded with the current total; after
		// setTotalNumberOfFiles(40), a new URI starts at 40.
		if (!statsPerDestination.containsKey(destination))
			statsPerDestination.put(destination, new RuntimeDestinationStatisticImpl(totalNumberOfFiles));
		return statsPerDestination.get(destination);
	}

	public Map<URI, RuntimeDestinationStatistic> getRealtimeStats() {
		// Callers get a read-only view backed by the map, so records added later still show
		// through it.
		return Collections.unmodifiableMap(statsPerDestination);
	}

	public int getTotalNumberOfFiles() {
		return totalNumberOfFiles;
	}

	public void setTotalNumberOfFiles(int totalNumberOfFiles) {
		this.totalNumberOfFiles = totalNumberOfFiles;
		Iterator iter = statsPerDestination.values().iterator();
		while (iter.hasNext()) {
			// The cast holds because every value in the map was created in getStatisticsFor.
			RuntimeDestinationStatisticImpl stat = (RuntimeDestinationStatisticImpl) iter.next();
			stat.setTotalNumberOfFiles(totalNumberOfFiles);
		}
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null) return false;
		if (o.getClass() != this.getClass()) return false;
		final RuntimeJobStatisticsImpl castedObj = (RuntimeJobStatisticsImpl) o;
		// Equality looks only at the file total, job id and job name; the destination records are
		// ignored.
		return totalNumberOfFiles == castedObj.totalNumberOfFiles && jobId == castedObj.jobId && (jobName == null ? castedObj.jobName == null : jobName.equals(castedObj.jobName));
	}

	@Override
	public int hashCode() {
		int hashCode = 1;
		hashCode = 31 * hashCode + totalNumberOfFiles;
		hashCode = 31 * hashCode + (int) (jobId ^ (jobId >>> 32));
		hashCode = 31 * hashCode + (jobName == null ? 0 : jobName.hashCode());
		return hashCode;
	}
}
