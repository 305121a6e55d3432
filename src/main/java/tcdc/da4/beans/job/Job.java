package tcdc.da4.beans.job;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import tcdc.common.exception.CommonException;
import tcdc.common.exception.FileOrDirectoryException;
import tcdc.da4.beans.job.recurrence.Recurrence;
import tcdc.da4.beans.rules.MutableURI;
import tcdc.da4.beans.rules.RuleMatch;
import tcdc.da4.beans.rules.SingleDirectoryRule;

/**
 * A backup job: the source rules to copy, the destinations to copy them to, when it recurs and
 * how it retries after failures.
 */
public interface Job extends PropertyChangeProvider, Serializable, Cloneable {

    long getId();

    void setId(long id);

    String getJobName();

    void setJobName(String newName);

    Recurrence getRecurrence();

    void setRecurrence(Recurrence recurrence);

    /** The source rules, one per directory; the collection is live and may be edited. */
    Collection<SingleDirectoryRule> getRules();

    Collection<MutableURI> getDestinations();

    void addDestination(MutableURI destination);

    void removeDestination(MutableURI destination);

    void removeDestinations(Collection toBeRemoved);

    /**
     * True when the recurrence is due at the given time and the failures so far still allow a
     * run (or a retry after the wait between failures).
     */
    boolean canRunNow(Calendar when);

    /** Addresses of the hosts holding the source directories. */
    Collection<InetAddress> getSourceInterfaces() throws UnknownHostException;

    /** Addresses of the hosts holding the destinations. */
    Collection<InetAddress> getDestinationInterfaces() throws UnknownHostException;

    /** Matches every rule whose directory is on this host. */
    Map<SingleDirectoryRule, RuleMatch> getMatchingSourceFilesAtThisHost() throws FileOrDirectoryException, CommonException, UnknownHostException, MalformedURLException, URISyntaxException;

    void checkSourceSanity() throws FileOrDirectoryException;

    void checkDestinationSanity() throws FileOrDirectoryException;

    /** Counts the files in a map of rule matches. */
    int getTotalFiles(Map matching);

    /** Takes over the settings, rules and destinations of the given job, keeping this id. */
    void replaceWith(Job job);

    /** Removes from every rule the named rules that are not in the given list. */
    void stripRulesThatDontExistIn(List namedRules);

    /** A deep copy. */
    Object clone() throws CloneNotSupportedException;

    int getFailuresSinceLastGoodExecution();

    void setFailuresSinceLastGoodExecution(int failuresSinceLastGoodExecution);

    void setTimeOfLastFailure(long timeOfLastFailure);

    int getMaximumFailures();

    /** Minutes to wait after a failure before retrying. */
    int getTimeBetweenFailures();

    boolean isIncludeCopiedFilesInReport();

    boolean isPerformIncrementalCopy();
}
