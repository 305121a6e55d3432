/*
 * Collects the figures for one backup run to one destination. It tracks scanned dirs and files,
 * the KB total, the count of files actually copied, start and end times, and lists of errors,
 * warnings and skipped files. The start time is stamped at construction and can be reset with
 * startingNow; the end time is set by stoppingNow, setEnd or setCancelled. The status and display
 * list are derived from these fields on each call.
 */
package tcdc.da4.beans.job.statistics;

import java.net.URI;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import tcdc.da4.util.Formatter;

public class StatisticsImpl extends AbstractStatistics {
	private static final long serialVersionUID = 1;

	private boolean cancelled;
	/**
	 * setNumBytes replaces this total, while incrementKBytes adds to it, so mixing them makes the
	 * last setNumBytes call the base.
	 */
	private long kbytes;
	private long dirs;
	private long files;
	private String description;
	/**
	 * Counted one file at a time by increment(), separate from the scanned count in files.
	 */
	private int actualNumberOfFilesCopied;

	public StatisticsImpl(String description) {
		this.description = description;
		// Construction counts as the start, so a run that never calls startingNow is timed from
		// creation.
		startTimestamp = Calendar.getInstance().getTimeInMillis();
	}

	public String getDescription() {
		return Formatter.format(description);
	}

	public long getTotalKBytes() {
		return kbytes;
	}

	public long getTotalNumberOfDirs() {
		return dirs;
	}

	public long getTotalNumberOfFiles() {
		return files;
	}

	public String getStatus() {
		if (cancelled)
			return CANCELLED;
		// Cancellation wins over errors, and warnings never change the result: a run with only
		// warnings reports OK.
		return (errors.size() > 0) ? FAILURE : OK;
	}

	public void setDirs(long d) {
		dirs = d;
	}

	public void setFiles(long f) {
		files = f;
	}

	public void setEnd(Calendar c) {
		endTimestamp = c.getTimeInMillis();
	}

	public void setNumBytes(long nBytes) {
		kbytes = nBytes;
	}

	public void startingNow() {
		startTimestamp = Calendar.getInstance().getTimeInMillis();
	}

	public void stoppingNow() {
		endTimestamp = Calendar.getInstance().getTimeInMillis();
	}

	public void addWarning(URI file, URI destLoc, Throwable ex) {
		// Entries are labelled "source -> destination", using each URI's string form.
		warnings.add(new ListEntry(file.toString() + " -> " + destLoc.toString(), ex));
	}

	public void addError(URI file, URI destLoc, Throwable ex) {
		errors.add(new ListEntry(file.toString() + " -> " + destLoc.toString(), ex));
	}

	public long getActualFilesCopied() {
		return actualNumberOfFilesCopied;
	}

	public void increment() {
		actualNumberOfFilesCopied++;
	}

	public Object getValuesForDisplay() {
		// Sections are appended in the order Messages, Errors, Warnings, and each only when its
		// list has entries.
		List list = NamedList.getListFor(this);
		if (getMessages().size() > 0)
			list.add(new NamedList("Messages", getMessages()));
		if (getErrors().size() > 0)
			list.add(new NamedList("Errors", getErrors()));
		if (getWarnings().size() > 0)
			list.add(new NamedList("Warnings", getWarnings()));
		return list;
	}

	/**
	 * @return <code>true</code> if this statistics has been cancelled.
	 */
	public boolean isCancelled() {
		return cancelled;
	}

	/**
	 * Sets the cancelled flag and records the current time as the end time.
	 */
	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
		// The end time is stamped on every call, including setCancelled(false).
		stoppingNow();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// The superclass check runs first, so its fields must match before the fields here are
		// compared.
		if (!super.equals(o)) return false;
		if (o == null) return false;
		if (o.getClass() != this.getClass()) return false;
		final StatisticsImpl castedObj = (StatisticsImpl) o;
		return cancelled == castedObj.cancelled && startTimestamp == castedObj.startTimestamp && endTimestamp == castedObj.endTimestamp && kbytes == castedObj.kbytes && dirs == castedObj.dirs && warnings == castedObj.warnings && files == castedObj.files && (description == null ? castedObj.description == null : description.equals(castedObj.description)) && actualNumberOfFilesCopied == castedObj.actualNumberOfFilesCopied;
	}

	@Override
	public int hashCode() {
		int hashCode = super.hashCode();
		// Adds a fixed 1, so every hash from here differs from the superclass hash alone.
		hashCode = 31 * hashCode + 1;
		hashCode = 31 * hashCode + (cancelled ? 1231 : 1237);
		hashCode = 31 * hashCode + (int) (startTimestamp ^ (startTimestamp >>> 32));
		hashCode = 31 * hashCode + (int) (endTimestamp ^ (endTimestamp >>> 32));
		hashCode = 31 * hashCode + (int) (kbytes ^ (kbytes >>> 32));
		hashCode = 31 * hashCode + (int) (dirs ^ (dirs >>> 32));
		hashCode = 31 * hashCode + (int) (files ^ (files >>> 32));
		hashCode = 31 * hashCode + (description == null ? 0 : description.hashCode());
		hashCode = 31 * hashCode + actualNumberOfFilesCopied;
		return hashCode;
	}

	@Override
	public String toString() {
		StringBuffer b = new StringBuffer();
		b.append("Task to backup to ");
		b.append(description);
		b.append(" started ");
		// The start time is printed in the default locale's date-time style.
		b.append(DateFormat.getDateTimeInstance().format(new Date(startTimestamp)));
		b.append("\r\nScanned ");
		b.append(dirs);
		b.append(" dirs and ");
		b.append(files);
		b.append(".\r\nBacked up  ");
		b.append(actualNumberOfFilesCopied);
		b.append(" files");
		return b.toString();
	}

	/**
	 * Adds the given size to the total size.
	 *
	 * @param fileSizeInKBytes size in KBytes.
	 */
	public void incrementKBytes(long fileSizeInKBytes) {
		// Adds to the running total; for example, 120 then 30 give 150.
		kbytes += fileSizeInKBytes;
	}

	public void addSkippedFile(String skippedFile) {
		this.skippedFiles.add(skippedFile);
	}
}
