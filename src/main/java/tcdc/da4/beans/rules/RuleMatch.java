package tcdc.da4.beans.rules;

import java.io.Serializable;
import java.net.URI;
import java.util.Collection;

/**
 * Result of walking a directory: matched files, links, directories and empty directories.
 */
public interface RuleMatch extends Serializable {
	/**
	 * Regular files only; links are returned separately by getLinks().
	 */
	Collection<MatchingEntry> getFiles();
	
    Collection<MatchingEntry> getLinks();
    
	/**
	 * Returns a collection of URIs for normal directories that match all rules.
	 * @return the collection of directories.
	 */
	Collection<URI> getDirs();
    
	/**
	 * Returns a collection of URIs for empty normal directories that match all rules.
	 * @return the collection of empty directories.
	 */
	Collection<URI> getEmptyDirs();
    
	/**
	 * Replaces the URIs of matching file entries that should be replaced with HTTP URIs
	 * using the port passed in.
	 * @param httpPortNumber the port number to use for the entries that will be replaced.
	 */
	void replaceFileWithHTTPURIs(int httpPortNumber);
}
