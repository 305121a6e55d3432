package tcdc.da4.beans.rules;

import java.io.Serializable;
import java.net.URI;
import java.util.Calendar;

import org.apache.log4j.Logger;

import tcdc.common.beans.device.FileOrDirectory;

/**
 * Snapshot of one matched file or link, with its modification time held as epoch milliseconds.
 */
public class MatchingEntry implements Serializable
{
    private static final long serialVersionUID = 1L;

    private static final Logger log = Logger.getLogger(MatchingEntry.class);

    long lastModificationTime;
    String linkDestination;
    boolean isLink;
    URI uri;

	public MatchingEntry(final URI uri, final Calendar lastModifiedDate,final boolean isLink, final String linkDestination) {
	    this.uri = uri;
	    this.isLink = isLink;
	    this.linkDestination = linkDestination;
		// Only the millisecond value is kept; a null lastModifiedDate fails here with
		// NullPointerException.
		lastModificationTime = lastModifiedDate.getTime().getTime();
	}
	
	/**
	 * @return the lastModificationTime
	 */
	public long getLastModificationTime() {
		return lastModificationTime;
	}
	
	public URI getUri() {
		return uri;
	}
	
	/**
	 * Returns <code>true</code> if this modification time on this entry is after that on 
	 * the <code>file</code>, or if the file does not exist.
	 * @param file the FileOrDirectory against which the modification times will be checked.
	 */
	public boolean modifiedAfter(final FileOrDirectory file) {
		// Any exception, including one from exists(), yields true, so errors lean toward treating
		// the entry as changed.
		try {
			if (!file.exists()) {
				return true;
			}
			// Strictly greater, so equal millisecond times count as not modified.
			return lastModificationTime > file.getAttributes().getLastModifiedDate().getTime().getTime();
		} catch (final Exception e) {
			/*
			 * If we've got errors trying to get the attributes, we assume they've 
			 * changed.
			 */
			log.error("Unable to get modification date for file",e);
			return true;
		}
	}
	
	public boolean isLink() {
		return isLink;
	}
	
	public String getLinkDestination() {
		return linkDestination;
	}
	
	@Override
	public String toString() {
	    return "URI: " + uri + ", isLink? " + isLink + ", linkDest " + linkDestination + ", last modified " + lastModificationTime;
	}
}
