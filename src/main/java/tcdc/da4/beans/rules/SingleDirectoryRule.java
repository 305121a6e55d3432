/*
 * Walks a directory tree rooted at one URI and collects the entries that pass every attached
 * NamedRule into a RuleMatchImpl. construct drives a depth-first walk with an explicit stack: each
 * popped directory is listed, its entries are filtered by matchesRules, and matching links and
 * files are recorded. When recursion is on, matching normal directories are also recorded and
 * pushed for later visits. The root must be on the local host and is recorded as a directory
 * before any rule is tested. The directory field is also reachable through a MutableURI whose
 * holder writes straight back to it.
 */
package tcdc.da4.beans.rules;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

import org.apache.log4j.Logger;

import tcdc.common.beans.CompareHelper;
import tcdc.common.beans.device.FileOrDirectory;
import tcdc.common.beans.device.attributes.Attributes;
import tcdc.common.beans.device.attributes.LinkInfo;
import tcdc.common.exception.CommonException;
import tcdc.common.exception.FileOrDirectoryException;
import tcdc.common.factory.FactoryFactory;
import tcdc.common.util.URIUtils;
import tcdc.da4.beans.SimplePropertyChangeProvider;
import tcdc.da4.factory.LookupException;

public class SingleDirectoryRule extends SimplePropertyChangeProvider implements Serializable {
    
    private static final long serialVersionUID = 1L;

    /**
     * Shared instance, used here only for the remote-host check.
     */
    private static final URIUtils utils = new URIUtils();

    /**
     * Root of the walk; construct refuses to run while it is null.
     */
    private URI directory = null;
    
    /**
     * Every rule here must match for an entry to be accepted; an empty list accepts every entry.
     */
    private Collection<NamedRule> namedRules = new ArrayList<NamedRule>();
    
    /**
     * When false, subdirectories are neither recorded nor descended, so only the root's direct
     * files and links are matched.
     */
    private boolean beRecursive = true;
    
    private static final Logger log = Logger.getLogger(SingleDirectoryRule.class); 

    /**
     * The MutableURL object is a transient object that gets initialized in the getMutableDirectory() method.  It operates
     * on the same data that's in the directory field above.
     */
    private transient MutableURI mutableURL;
    
    public SingleDirectoryRule() {
    }
    
    public SingleDirectoryRule(final URI forDirectory) {
		directory = forDirectory;
	}
	
	public boolean getBeRecursive() {
		return beRecursive;
	}
	
	public void setBeRecursive(final boolean beRecursive) {
		final boolean beRecursive1 = this.beRecursive;
		this.beRecursive = beRecursive;
		// Fires with the old and new flag so listeners see the change.
		firePropertyChange("beRecursive",beRecursive1,beRecursive);
	}

	/**
	 * Constructs a collection of matching files from the single directory associated with this rule.
	 * 
	 * @param otherRules collection of other SingleDirectoryRule objects; not used for matching.
	 * @return collections of matching file names, these are full URIs.
	 */
	public RuleMatch construct(final Collection<SingleDirectoryRule> otherRules) throws UnknownHostException, MalformedURLException, URISyntaxException, CommonException {
		if (this.directory == null) {
			throw new FileOrDirectoryException("Unable to construct file list, the rule is not associated with a directory");
		}
		final RuleMatchImpl match = new RuleMatchImpl();
		final Stack<URI> stack = new Stack<URI>();

		// The locality check runs before any device lookup, so a remote root fails with
		// LookupException and nothing is listed.
		checkThatDirectoryIsOnLocalhost();

		// The root goes into dirs whether or not it passes the rules.
		match.addDirectory(FactoryFactory.getDeviceFactory().getFileOrDirectoryFor(directory));
		stack.push(directory);
		if (log.isDebugEnabled()) {
			log.debug(MessageFormat.format("Constructing matching file list for directory {0}, with {1} rules",directory.getPath(),new Integer(namedRules.size())));
		}
		// The stack holds URIs still to list; pushes happen in performConstructionForEntry, and
		// the loop ends once every pushed directory has been listed.
		while (!stack.isEmpty()) {
			final URI location = stack.pop();
			final FileOrDirectory directoryEntry = FactoryFactory.getDeviceFactory().getFileOrDirectoryFor(location);
			if (log.isDebugEnabled()) {
				log.debug(MessageFormat.format("Entry: {0}",directoryEntry.getFullName()));
			}
			/*
			 * An empty directory that matches the rules is recorded as an empty
			 * directory; otherwise each of its entries is processed.
			 */
			final Collection<FileOrDirectory> contents = directoryEntry.getDirectoryContents();
			// A directory that passes the rules but has no contents is recorded once as empty and
			// not iterated; the root can therefore land in both dirs and emptyDirs.
			if (matchesRules(directoryEntry) && contents.isEmpty()) {
			    if (!match.getEmptyDirs().contains(directoryEntry.toURI())) {
			        match.addEmptyDirectory(directoryEntry);
			    }
			    continue;
			}
			for (final Iterator dirIter = contents.iterator();dirIter.hasNext();) {
				final FileOrDirectory entry = (FileOrDirectory) dirIter.next();
				try {
					// A failure on any entry aborts the whole construct, wrapped in
					// LookupException naming that entry.
					performConstructionForEntry(entry,stack,match,otherRules,contents);
				} catch (final Exception mue) {
					throw new LookupException("Unable to perform construction for " + entry,mue);
				}
			}
		}
		return match;
	}

	private void performConstructionForEntry(final FileOrDirectory entry,final Stack<URI> stack,
                                             final RuleMatchImpl match,
			                                 final Collection<SingleDirectoryRule> otherRules,
                                             final Collection<FileOrDirectory> contents)
			throws CommonException, MalformedURLException, UnknownHostException, URISyntaxException {
		// Rejected entries are dropped before their attributes are read, so no attribute lookup is
		// made for them.
		if (!matchesRules(entry)) {
			return;
		}
		/*
		 * Get the entry and look at its attributes to see if it is a link or a file.
		 */
		final Attributes attributes = entry.getAttributes();
		final LinkInfo linkInfo = attributes.getLinkInfo();
		// Link status is checked first, so a link that points at a directory is recorded as a link
		// and never descended.
		if (linkInfo.isLink()) {
			match.addLink(entry,attributes,linkInfo);
		} else {
		    // Directories when recursion is off, and entries that are neither normal directories
		    // nor files, fall through both branches and are skipped.
		    if (entry.isNormalDirectory() && beRecursive) {
		        final URI dirURI = entry.toURI();
		        // The contains check stops a directory reached twice from being recorded or walked
		        // again.
		        if (!match.getDirs().contains(dirURI)) {
		            match.addDirectory(entry);
		            stack.push(dirURI);
		        }
		    } else if (entry.isFile()) {
		        match.addFile(entry);
		    }
		}
	}

	/**
	 * ANDs together the results of all rules, with no short-circuit, so every rule is evaluated. A
	 * rule that throws EvaluationException is logged and leaves the running result unchanged. For
	 * example, rules giving true and false yield false, and no rules yield true.
	 */
	boolean matchesRules(final FileOrDirectory file) {
		final Iterator ruleIter = namedRules.iterator();
		boolean included = true;
		while (ruleIter.hasNext()) {
			final NamedRule rule = (NamedRule)ruleIter.next();
			if (log.isDebugEnabled()) {
				log.debug(MessageFormat.format("Test if {0} matches rule {1}",file.getFullName(),rule));
			}
			try {
				included &= rule.eval(file);
			} catch (final EvaluationException e) {
				/*
				 * Log it, but continue on..
				 */
				log.warn(MessageFormat.format("Error evaluating rule {0}, {1}",rule.getName(),e),e);
			}
		}
		return included;
	}
	
	/**
	 * Alternative test: true only when at least one rule's inclusion expression matches and no
	 * rule's exclusion expression matches, a missing exclusion counting as no match. For example,
	 * rule A (include true, exclude false) with rule B (include false, no exclusion) gives true.
	 * If a rule's inclusion throws, its exclusion is not evaluated.
	 */
	boolean matchesRules2(final FileOrDirectory file) {
		final Iterator ruleIter = namedRules.iterator();
		boolean matchesAtLeastOneInclude = false;
		boolean noExcludesMatch = true;
		while (ruleIter.hasNext()) {
			final NamedRule rule = (NamedRule)ruleIter.next();
			if (log.isDebugEnabled()) {
				log.debug(MessageFormat.format("Test if {0} matches rule {1}",file.getFullName(),rule));
			}
			try {
				matchesAtLeastOneInclude |= rule.getStatement().getInclusionExpression().eval(file);
				final Evaluatable exclusionExpression = rule.getStatement().getExclusionExpression();
				if (exclusionExpression != null) {
					noExcludesMatch &= !exclusionExpression.eval(file);
				}
			} catch (final EvaluationException e) {
				/*
				 * Log it, but continue on..
				 */
				log.warn(MessageFormat.format("Error evaluating rule {0}, {1}",rule.getName(),e),e);
			}
		}
		return matchesAtLeastOneInclude & noExcludesMatch;
	}
	
	/**
	 * Checks to make sure the directory that we're going to construct the file list for is
	 * on the local host.
	 * @throws LookupException if the directory is remote.
	 */
	protected void checkThatDirectoryIsOnLocalhost() throws LookupException {
		// The remote test is delegated to URIUtils using the current directory value.
		if (utils.isURLRemote(directory))
			throw new LookupException("Error performing performConstruction(), the directory " + directory + " is not on localhost");
	}

    @Override public boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof SingleDirectoryRule)) return false;

        final SingleDirectoryRule singleDirectoryRule = (SingleDirectoryRule) o;

        if (beRecursive != singleDirectoryRule.beRecursive) return false;
        if (directory != null ? !directory.equals(singleDirectoryRule.directory) : singleDirectoryRule.directory != null) return false;
        if (getMutableDirectory() != null ? !getMutableDirectory().equals(singleDirectoryRule.getMutableDirectory()) : singleDirectoryRule.mutableURL != null) return false;
        return CompareHelper.safeEquals(namedRules,singleDirectoryRule.namedRules);
    }

    @Override public int hashCode() {
        int result = (directory != null ? directory.hashCode() : 0);
        // Combines directory, rules and the recursion flag with multiplier 29; the mutable view is
        // left out since it reads the same directory field.
        result = 29 * result + (namedRules != null ? namedRules.hashCode() : 0);
        result = 29 * result + (beRecursive ? 1 : 0);
        return result;
    }

    public URI getDirectory() {
        return directory;
    }
    
    /**
     * Built lazily because the field is transient, so after deserialization a fresh view is made
     * on first use. Its holder reads and writes the directory field directly, so changes made
     * through it bypass setDirectory and fire no property change.
     */
    public MutableURI getMutableDirectory() {
        if (mutableURL == null) {
            mutableURL = new MutableURI(new DirectoryURLHolder());
        }
        return mutableURL;
    }

    /**
     * Fires with the previous root so listeners can compare.
     */
    public void setDirectory(final URI newDirectory) {
        final URI directory = this.directory;
        this.directory = newDirectory;
        firePropertyChange("directory",directory,newDirectory);
    }

    public Collection<NamedRule> getNamedRules() {
        return namedRules;
    }
    
    @Override public String toString() {
        return directory + ", " + getNamedRules();
    }

    /**
     * Appends without firing a property change or checking for an equal rule, so rules sharing a
     * name can both be present.
     */
    public void addNamedRule(final NamedRule namedRule) {
        namedRules.add(namedRule);
    }

    /**
     * Operates on the contents of getNamedRules() removing any rules that do not exist in the passed in
     * namedRules collection.
     * @param namedRules the list of rules to keep.
     */
    public void stripRulesThatDontExistIn(List namedRules) {
        // Removal goes through the iterator, since removing from the collection during iteration
        // would throw ConcurrentModificationException; membership uses NamedRule.equals, so rules
        // are kept or dropped by name.
        Iterator ruleIter = getNamedRules().iterator();
        while (ruleIter.hasNext()) {
            final NamedRule namedRule = (NamedRule) ruleIter.next();
            if (!namedRules.contains(namedRule)) {
                ruleIter.remove();
            }
        }
    }


    /**
     * An inner class, so it reaches the enclosing rule's directory field; this is how edits
     * through MutableURI change the rule's root.
     */
    private class DirectoryURLHolder implements URIHolder,Serializable {
        private static final long serialVersionUID = 1L;

        public URI getURI() {
            return directory;
        }

        public void setURI(final URI url) {
            directory = url;
        }
    }
}
