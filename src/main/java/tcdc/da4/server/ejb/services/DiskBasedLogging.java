/*
 * Stores each job log as a Java-serialized file named by a millisecond timestamp, next to an
 * XStream XML sidecar "<name>.metadata" holding a summary used as the entry's label. getLogFiles
 * lists the non-metadata files sorted newest first by parsing their names as longs. getLogs,
 * getLog, getLogList and keepLogs all build on that list. A log file that cannot be deserialized
 * is skipped with a warning. When a sidecar is missing or unreadable, the label falls back to a
 * formatted timestamp.
 */
package tcdc.da4.server.ejb.services;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.XStreamException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

import tcdc.common.beans.device.JavaFileOperations;
import tcdc.da4.beans.job.statistics.JobLog;
import tcdc.da4.server.interfaces.LogEntryIdentifier;
import tcdc.da4.server.interfaces.Logging;

/**
 * System for disk based logging
 * 
 */
public class DiskBasedLogging implements Logging {
	/**
	 * Orders identifiers newest first by negating a string comparison. Timestamp names of equal
	 * length compare as numbers would, so "1700000000001" sorts before "1700000000000".
	 */
	private static final class TimeInMSComparator implements Serializable, Comparator<LogEntryIdentifier> {
		private static final long serialVersionUID = 1L;

		/**
		 * Compares the identifier, but sorted on time in ms
		 */
		public int compare(LogEntryIdentifier o1, LogEntryIdentifier o2) {
			int result = o1.getIdentifier().compareTo(o2.getIdentifier());
			return result * -1;
		}

		@Override
		public boolean equals(Object obj) {
			return false;
		}
		
	}

	private static final Logger log = Logger.getLogger(DiskBasedLogging.class);
	
	private File logDirectory;

	/**
	 * Creates a new DiskBasedLogging, which saves entries in the given directory
	 * @param absolutePath the absolute path name
	 */
	public DiskBasedLogging(String absolutePath) {
		// Creates the directory and any parents when absent, and refuses a path that exists but is
		// a plain file.
		logDirectory = new File(absolutePath);
		if (!logDirectory.exists()) {
			if (!logDirectory.mkdirs()) {
				throw new RuntimeException("Unable to create the directory " + logDirectory.getAbsolutePath() + ", to store the job logs");
			}
		}
		if (!logDirectory.isDirectory()) {
			throw new RuntimeException("The path " + logDirectory.getAbsolutePath() + " does not point to a directory");
		}
	}

	/**
	 * Creates a new DiskBasedLogging which saves logs in the logs/jobs subdirectory
	 * of the installation directory
	 */
	public DiskBasedLogging() {
		this(JavaFileOperations.getFileAtInstallPath("logs/jobs").getAbsolutePath());
	}
	
	/**
	 * Adds the given log to the logging server, saving it to a file in the log directory
	 * @see JobLog
	 * @throws RuntimeException if the log cannot be written
	 */
	public LogEntryIdentifier addLog(JobLog log) {
		// The name starts at the current millisecond. createNewFile is atomic and returns false if
		// the file exists, so a second log in the same millisecond 1700000000000 gets
		// 1700000000001.
		String filename = System.currentTimeMillis() + "";
		File file = new File(logDirectory, filename);
		try {
			while (!file.createNewFile()) {
				filename = (Long.parseLong(filename) + 1) + "";
				file = new File(logDirectory, filename);
			}
			FileOutputStream fileOutputStream = new FileOutputStream(file);
			try {
				ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream);
				try {
					objectOutputStream.writeObject(log);
					// Metadata is written before the lookup so the returned identifier carries the
					// summary label. A metadata failure is only logged, never thrown.
					writeMetadata(filename, log);
					// The entry is found by rescanning the whole directory listing; the finally
					// blocks still close both streams after this return.
					return getEntryFor(filename);
				} finally {
					objectOutputStream.close();
				}
			} finally {
				fileOutputStream.close();
			}
		} catch (Exception e) {
			throw new RuntimeException("Unable to write the log file " + file.getAbsolutePath() + " for job log " + log, e);
		} 

	}

	/**
	 * Linear scan over every log entry. An identifier with no matching file is a RuntimeException
	 * rather than null.
	 */
	private LogEntryIdentifier getEntryFor(String filename) {
		List<LogEntryIdentifier> logList = getLogList();
		for (LogEntryIdentifier identifier : logList) {
			if (identifier.getIdentifier().equals(filename)) {
				return identifier;
			}
		}
		throw new RuntimeException("Unable to find the log entry with identifier " + filename);
	}

	private void writeMetadata(String filename, JobLog jobLog) {
		LogMetatdata metatdata = new LogMetatdata(filename, jobLog);
		try (FileWriter   writer = new FileWriter(getMetaDataFile(filename))) {
			new XStream().toXML(metatdata, writer);
		} catch (IOException | RuntimeException e) {
			log.error("Unable to write metatdata for log entry. Log entries in the UI will look very sparse (they will be a timestamp only)", e);
		}
	}

	/**
	 * The ".metadata" suffix is what the filter in getLogFiles excludes by name ending.
	 */
	private File getMetaDataFile(String filename) {
		return new File(logDirectory, filename + ".metadata");
	}

	/**
	 * Gets all log files in the directory in a list
	 * 
	 * @return a list of job logs, not null
	 */
	public List<JobLog> getLogs() {
		List<File> logFilenames = getLogFiles();
		List<JobLog> logs = new ArrayList<JobLog>();
		for (File element : logFilenames) {
			Object readLogFile = readLogFile(element);
			if (readLogFile != null) {
				logs.add((JobLog) readLogFile);
			}
		}
		return logs;
	}

	/**
	 * A failed readObject, including an unknown class, yields null with a warning. A failure
	 * opening the file or reading the stream header is wrapped in RuntimeException instead.
	 */
	private Object readLogFile(File element) {
		try {
			FileInputStream fileInputStream = new FileInputStream(element);
			try {
				ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream);
				try {
					return objectInputStream.readObject();
				} catch (Throwable t) {
					log.warn("Unable to read log file element " + element + " - it is being skipped");
					return null;
				} finally {
					objectInputStream.close();
				}
			} finally {
				fileInputStream.close();
			}
		} catch (Exception e) {
			throw new RuntimeException("Unable to read the log: " + element.getAbsolutePath(), e);
		}
	}

	/**
	 * Every non-metadata file in the directory must have a purely numeric name, because the sort
	 * parses each name as a long.
	 */
	private List<File> getLogFiles() {
		FilenameFilter filter = new FilenameFilter() {
			public boolean accept(File dir, String name) {
				return !name.endsWith("metadata");
			}
		};
		File[] files = logDirectory.listFiles(filter);
		List<File> sortedFiles = new ArrayList<File>();
		sortedFiles.addAll(Arrays.asList(files));
		Collections.sort(sortedFiles, new Comparator<File>() {
			public int compare(File one, File two) {
				long numericOne = Long.parseLong(one.getName());
				long numericTwo = Long.parseLong(two.getName());
				if (numericOne == numericTwo) {
					return 0;
				}
				// Larger timestamps come first, giving newest-first order.
				return numericOne > numericTwo ? -1 : 1;
			}

			@Override
			public boolean equals(Object obj) {
				return false;
			}
		});
		return sortedFiles;
	}

	/**
	 * {@inheritDoc}
	 */
	public void keepLogs(int numberToKeep) {
		// A negative count means keep everything. Otherwise the newest numberToKeep entries stay:
		// with 5 files and numberToKeep 2, subList(2, 5) deletes the three oldest.
		if (numberToKeep < 0) {
			return;
		}
		List<File> logFiles = getLogFiles();
		if (numberToKeep >= logFiles.size()) {
			return ;
		}
		List<File> toRemove = logFiles.subList(numberToKeep, logFiles.size());
		for (File file : toRemove) {
			File metaDataFile = getMetaDataFile(file.getName());
			if (metaDataFile.exists()) {
				// The sidecar is deleted first and its result is ignored; only a failure to delete
				// the log itself is logged.
				metaDataFile.delete();
			}
			if (!file.delete()) {
				log.warn("Unable to delete " + file.getAbsolutePath() + " from disk");
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public JobLog getLog(String identifier) {
		List<File> logFiles = getLogFiles();
		// Parsing and re-printing normalises the identifier, so "007" looks for a file named "7".
		// A non-numeric identifier throws NumberFormatException, and no match returns null.
		Long fileName = new Long(identifier);
		for (File file : logFiles) {
			if (file.getName().equals(fileName + "")) {
				return (JobLog) readLogFile(file);
			}
		}
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	public List<LogEntryIdentifier> getLogList() {
		List<LogEntryIdentifier> identifiers = new ArrayList<LogEntryIdentifier>();
		List<File> logFiles = getLogFiles();
		for (File file : logFiles) {
			identifiers.add(new LogEntryIdentifier(toReadableString(file), file.getName()));
		}
		// Re-sorts newest first by identifier text, on top of the numeric order already given by
		// getLogFiles.
		Collections.sort(identifiers, new TimeInMSComparator());
		return identifiers;
	}

	/**
	 * Uses the metadata summary when it can be read. Otherwise it formats the file's millisecond
	 * name as a date and time in the default locale.
	 */
	private String toReadableString(File file) {
		if (getMetaDataFile(file.getName()).exists()) {
			LogMetatdata metatdata = readMetaData(file.getName());
			if (metatdata != null) {
				return metatdata.toString();
			}
		}
		Long logName = new Long(file.getName());
		DateFormat dateTimeInstance = DateFormat.getDateTimeInstance();
		String identifier = dateTimeInstance.format(new Date(logName.longValue()));
		return identifier;
	}

	private LogMetatdata readMetaData(String name) {
		File metaDataFile = getMetaDataFile(name);
		try (FileReader reader = new FileReader(metaDataFile)) {
			XStream xstream = new XStream();
			// Limits XStream deserialization to types in tcdc packages, which includes
			// LogMetatdata.
			xstream.allowTypesByWildcard(new String[] { "tcdc.**" });
			return (LogMetatdata) xstream.fromXML(reader);
		} catch (IOException e) {
			// An I/O error also yields null, so the caller falls back to the timestamp label.
			log.warn("Skipping metadata file " + metaDataFile + ", error reading it", e);
			return null;
		} catch (XStreamException e) {
			// still being written by addLog, or spoilt: the entry is labelled by its timestamp
			log.warn("Skipping metadata file " + metaDataFile + ", error reading it", e);
			return null;
		}
	}
}
