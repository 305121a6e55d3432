/*
 * Accumulates the result of a rule walk in four lists: directory URIs, empty-directory URIs, and
 * MatchingEntry records for files and links. The walker calls the add methods for each matched
 * entry, and they do not check for duplicates, so callers needing uniqueness test the getter's
 * collection first. Getters hand out the live lists. replaceFileWithHTTPURIs later rewrites file
 * entry URIs in place.
 */
package tcdc.da4.beans.rules;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.apache.log4j.Logger;

import tcdc.common.beans.device.Directory;
import tcdc.common.beans.device.File;
import tcdc.common.beans.device.FileOrDirectory;
import tcdc.common.beans.device.attributes.Attributes;
import tcdc.common.beans.device.attributes.LinkInfo;
import tcdc.common.exception.CommonException;
import tcdc.common.util.URIUtils;

/**
 * Represents the list of files, links, and/or directories that match a particular
 * rule.
 */
public class RuleMatchImpl implements RuleMatch {
    private static final long serialVersionUID = 1L;

    private static final Logger log = Logger.getLogger(RuleMatchImpl.class);

    /**
     * Lists are created at construction and never reassigned, so getters never return null and a
     * walk with no matches yields empty collections.
     */
    private Collection<URI> dirs = new ArrayList<URI>();
    private Collection<URI> emptyDirs = new ArrayList<URI>();
    private Collection<MatchingEntry> files = new ArrayList<MatchingEntry>();
    private Collection<MatchingEntry> links = new ArrayList<MatchingEntry>();

    public Collection<MatchingEntry> getFiles() {
        return files;
    }

    public Collection<URI> getDirs() {
        return dirs;
    }

    public Collection<MatchingEntry> getLinks() {
        return links;
    }

    public void addLink(final FileOrDirectory entry, final Attributes attributes,
                        final LinkInfo linkInfo) throws UnknownHostException,
            MalformedURLException, CommonException, URISyntaxException {
        if (log.isDebugEnabled()) {
            log.debug("Matching " + entry + " as a link");
        }
        // Links store the destination reported by LinkInfo and the modification time from the
        // supplied attributes, not from a fresh lookup.
        final String linkDestination = linkInfo.linkDestination();
        links.add(new MatchingEntry(entry.toURI(),attributes.getLastModifiedDate(),true,linkDestination));
    }

    public void addDirectory(final Directory directory)  throws UnknownHostException, MalformedURLException, URISyntaxException {
        if (log.isDebugEnabled()) {
            log.debug("Matching " + directory + " as a directory");
        }
        final URI toURI = directory.toURI();
        dirs.add(toURI);
    }

    public void addEmptyDirectory(final Directory directory)   throws UnknownHostException, MalformedURLException, URISyntaxException {
        if (log.isDebugEnabled()) {
            log.debug("Matching " + directory + " as an empty directory");
        }
        final URI toURI = directory.toURI();
        emptyDirs.add(toURI);
    }

    public void addFile(final File file)  throws UnknownHostException, MalformedURLException, CommonException, URISyntaxException   {
        if (log.isDebugEnabled()) {
            log.debug("Matching " + file + " as a file");
        }
        // Files are stored with isLink false and an empty destination; the modification time is
        // read from the file's own attributes, which may throw CommonException.
        files.add(new MatchingEntry(file.toURI(),file.getAttributes().getLastModifiedDate(),false,""));
    }

    @Override public String toString() {
		// Only directories and files are printed; links and empty directories are left out.
		return "RuleMatchImpl{" +
			"dirs=" + dirs +
			", files=" + files +
			'}';
	}

	public void replaceFileWithHTTPURIs(final int httpPortNumber) {
    	// The loop runs over a copy of the list, but the copy holds the same MatchingEntry
    	// objects, so the uri changes below show through getFiles().
    	final Collection<MatchingEntry> files = new ArrayList<MatchingEntry>(getFiles());
    	for (final Iterator itty = files.iterator(); itty.hasNext();) {
    		final MatchingEntry element = (MatchingEntry) itty.next();
    		// Only URIs that URIUtils flags are rewritten with the given port; the others keep
    		// their original URI.
    		if (URIUtils.shouldBeReplaced(element.uri)) {
    			element.uri = URIUtils.convertFromFileToHTTP(element.uri, httpPortNumber);
    		}
    	}
    }

	public Collection<URI> getEmptyDirs() {
		return emptyDirs;
	}
}
