/*
 * Holds a copy job's settings: source directory rules, destination URIs, a recurrence and
 * failure-retry limits. It answers scheduling and location questions from those settings.
 * canRunNow combines the recurrence with the failure count and the time of last failure to decide
 * whether a run is due. Rules and destinations feed three paths: resolving host addresses,
 * building per-rule matches for local sources, and sanity-checking local locations through the
 * device factory. Name and recurrence changes reach property-change listeners. Equality and
 * hashing compare the stored settings, and clone makes a deep copy.
 */
package tcdc.da4.beans.job;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

import tcdc.common.beans.UnmodifiableCollection;
import tcdc.common.beans.device.AccessDeniedException;
import tcdc.common.beans.device.Directory;
import tcdc.common.beans.device.File;
import tcdc.common.exception.CommonException;
import tcdc.common.exception.FileOrDirectoryException;
import tcdc.common.factory.FactoryException;
import tcdc.common.factory.FactoryFactory;
import tcdc.common.util.ClonerImpl;
import tcdc.common.util.URIUtils;
import tcdc.da4.beans.job.recurrence.AbstractStatefulRecurrence;
import tcdc.da4.beans.job.recurrence.Never;
import tcdc.da4.beans.job.recurrence.Recurrence;
import tcdc.da4.beans.rules.MutableURI;
import tcdc.da4.beans.rules.RuleMatch;
import tcdc.da4.beans.rules.SingleDirectoryRule;

public class JobImpl implements Job {
    
    /**
     * Shared by every instance and consulted for each local-or-remote decision; setUtils replaces
     * it for all jobs at once.
     */
    private static URIUtils utils = new URIUtils();
    
    private static final long serialVersionUID = 1L;
    
    private static final Logger log = Logger.getLogger( JobImpl.class );
 
    private long id;

    /**
     * Failures since the last good run that are tolerated before canRunNow stops ordinary retries;
     * with the default 3, a job that has failed three times runs only when its recurrence next
     * falls after the last failure.
     */
    private int maximumFailures = 3;

    /**
     * Minimum wait in minutes after a failure before a retry; canRunNow multiplies it by
     * MS_TO_MINUTES, so the default 2 means 120000 ms.
     */
    private int timeInMinutesBetweenFailures = 2;

    /**
     * Set from outside through its setter; canRunNow reads it but never changes it.
     */
    private int failuresSinceLastGoodExecution;

    private boolean includeCopiedFilesInReport = true;

    private boolean performIncrementalCopy = true;

    /**
     * Public and returned as the same collection by getRules and getSingleDirectoryRules, so
     * callers can change the rules directly; replaceWith clears and refills this same collection.
     */
    public Collection<SingleDirectoryRule> singleDirectoryRules = new ArrayList<SingleDirectoryRule>();

    /**
     * Public, but getDestinations hands out only a read-only wrapper; changes go through
     * addDestination, removeDestination and removeDestinations.
     */
    public Collection<MutableURI> destinations = new ArrayList<MutableURI>();

    /**
     * Defaults to Never, which makes canRunNow return false until another recurrence is set.
     */
    private Recurrence recurrence = new Never();

    private String jobName = "New job";

    /**
     * Milliseconds since the epoch, as given to setTimeOfLastFailure; getTimeOfLastFailure wraps
     * it in a Calendar for the recurrence.
     */
    private long timeOfLastFailure;

    /**
     * Transient, so it is not serialized; getPropertySupport rebuilds it when it is null, as it is
     * after deserialization, and every listener method goes through that getter.
     */
    private transient PropertyChangeSupport propertySupport = new PropertyChangeSupport(this);

    private static ClonerImpl cloner = cloner = new ClonerImpl();

    private static final int MS_TO_MINUTES = (60 * 1000);



    public void setMaximumFailures(int failures) {
        maximumFailures = failures;
    }

    public int getMaximumFailures() {
        return maximumFailures;
    }

    /**
     * A run is allowed in two ways. In the first, the recurrence occurs at when, failures are
     * under the limit and, after any failure, the retry wait has passed. In the second, the
     * failure limit is reached and a copy of a stateful recurrence, restarted from the last
     * failure, occurs at when. Example with defaults: one failure at time t and when at t+90 s
     * gives a difference of 90000, which is below 120000, so the result is false; at t+120 s it is
     * true if the recurrence occurs.
     */
    public boolean canRunNow(Calendar when) {

        //  a job that never recurs is never run
        if (recurrence != null && recurrence instanceof Never)
            return false;
        
        
        boolean occurenceWouldAllowExecution = getRecurrence().occursBetween(when);
        
        boolean badExecutionsWithinLimit = getFailuresSinceLastGoodExecution() < getMaximumFailures();
        boolean afterNextOccurence = false;
        // The recurrence is consulted from the last failure only once the limit is reached; a
        // recurrence that is not stateful then never allows a run.
        if (!badExecutionsWithinLimit) {
            if (getRecurrence() instanceof AbstractStatefulRecurrence) {
                // spawn a temporary recurrence whose last execution is the last failure, and see whether the next one is due.
                try {
                    // The copy is changed, not the job's own recurrence, so its recorded last
                    // occurrence stays intact; if copying fails the warning is logged and
                    // afterNextOccurence stays false.
                    AbstractStatefulRecurrence temporary = (AbstractStatefulRecurrence)cloner.deepClone(getRecurrence());
                    Calendar timeOfLastFailure = getTimeOfLastFailure();
                    temporary.setLastOccurredOn(timeOfLastFailure);
                    afterNextOccurence = temporary.occursBetween(when);
                } catch (IOException ioe) {
                    log.warn("Problem cloning the recurrence", ioe);
                }

            }
        }

        // Milliseconds between when and the last failure, read from the long field.
        long difference = when.getTimeInMillis() - timeOfLastFailure;
        boolean failedButCanRetry = true;
        // With no recorded failures the retry wait is not applied and failedButCanRetry stays
        // true.
        if (failuresSinceLastGoodExecution > 0) {
            failedButCanRetry = badExecutionsWithinLimit && difference >= timeInMinutesBetweenFailures * MS_TO_MINUTES;
        }
        return (occurenceWouldAllowExecution && badExecutionsWithinLimit && failedButCanRetry) || afterNextOccurence;
    }

    /**
     * Builds a Calendar in the default time zone and locale holding the last failure instant, for
     * the recurrence's setLastOccurredOn.
     */
    private Calendar getTimeOfLastFailure() {
        Calendar instance = Calendar.getInstance();
        instance.setTimeInMillis(timeOfLastFailure);
        return instance;
    }

    /**
     * The old name is captured before assignment so listeners get both values;
     * PropertyChangeSupport sends no event when old and new are equal and non-null.
     */
    public void setJobName(String newName) {
        PropertyChangeSupport propertySupport2 = getPropertySupport();
        String jobName2 = jobName;
        this.jobName = newName;
        propertySupport2.firePropertyChange("jobName", jobName2, newName);
    }

    /**
     * Collects the addresses of the hosts holding the source directories.
     */
    public Set<InetAddress> getSourceInterfaces() throws UnknownHostException {
        // A Set, so several rules on one host give a single address; an unresolvable remote host
        // raises UnknownHostException and ends the whole collection.
        Set<InetAddress> set = new HashSet<InetAddress>();
        for (SingleDirectoryRule rule : getRules()) {
            URI directory = rule.getDirectory();
            addInterfaceToSet(set, directory);
        }
        return set;
    }

    /**
     * Collects the addresses of the hosts holding the destinations.
     */
    public Collection<InetAddress> getDestinationInterfaces() throws UnknownHostException {
        Set<InetAddress> interfaces = new HashSet<InetAddress>();
        for (MutableURI element : getDestinations()) {
            addInterfaceToSet(interfaces, element.toURI());
        }
        return interfaces;
    }

    /**
     * Remote URIs are resolved by host name through InetAddress.getByName; anything the utils
     * treat as local maps to the local host address.
     */
    private void addInterfaceToSet(Set<InetAddress> set, URI directory) throws UnknownHostException {
        InetAddress address = null;
        if (utils.isURLRemote(directory )) {
            address = InetAddress.getByName(directory.getHost());
        } else {
            address = InetAddress.getLocalHost();
        }
        if (!set.contains(address)) {
            set.add(address);
        }
    }

    private PropertyChangeSupport getPropertySupport() {
        if (propertySupport == null)
            propertySupport = new PropertyChangeSupport(this);
        return propertySupport;
    }

    public String getJobName() {
        return jobName;
    }

    /**
     * Only rules with a local directory are matched, each building its RuleMatch from the job's
     * full rule collection; remote rules get no entry, so an all-remote job gives an empty map.
     */
    public Map<SingleDirectoryRule, RuleMatch> getMatchingSourceFilesAtThisHost() throws FileOrDirectoryException, CommonException, UnknownHostException, MalformedURLException, URISyntaxException {
        Map<SingleDirectoryRule, RuleMatch> matchMap = new HashMap<SingleDirectoryRule, RuleMatch>();
        for (SingleDirectoryRule rule : getRules()) {
            if (utils.isURLRemote(rule.getDirectory()))
                continue;
            RuleMatch ruleMatch = rule.construct(getSingleDirectoryRules());
            matchMap.put(rule, ruleMatch);
        }
        return matchMap;
    }

    public Collection<SingleDirectoryRule> getRules() {
        return singleDirectoryRules;
    }

    public void checkSourceSanity() throws FileOrDirectoryException {
        checkLocationSanity(true);
    }

    public void checkDestinationSanity() throws FileOrDirectoryException {
        checkLocationSanity(false);
    }

    /**
     * Gathers only local locations, then checks each one; remote sources and destinations are
     * never checked here, and with none local nothing is checked.
     */
    void checkLocationSanity(boolean sourceCheck) throws FileOrDirectoryException {
        ArrayList<URI> matchingLocations = new ArrayList<URI>();
        if (sourceCheck) {
            getSourceURIs(matchingLocations);
        } else {
            getDestinationURIs(matchingLocations);

        }

        if (matchingLocations.size() > 0) {
            checkLocationSanity(matchingLocations, sourceCheck);
        }

    }

    /**
     * Fills the caller's list rather than returning one, as getSourceURIs also does.
     */
    private void getDestinationURIs(ArrayList<URI> matchingLocations) {
        Iterator destIter = getDestinations().iterator();
        while (destIter.hasNext()) {
            MutableURI destLoc = (MutableURI) destIter.next();
            if (!utils.isURLRemote(destLoc.toURI() ))
                matchingLocations.add(destLoc.toURI());
        }
    }

    private void getSourceURIs(ArrayList<URI> matchingLocations) {
        Iterator ruleIter = getRules().iterator();
        while (ruleIter.hasNext()) {
            SingleDirectoryRule rule = (SingleDirectoryRule) ruleIter.next();
            if (!utils.isURLRemote(rule.getDirectory() ))
                matchingLocations.add(rule.getDirectory());
        }
    }

    /**
     * The first failing location throws and ends the loop, so later locations stay unchecked.
     */
    private void checkLocationSanity(ArrayList list, boolean sourceCheck) throws FileOrDirectoryException {
        Iterator iter = list.iterator();
        while (iter.hasNext()) {
            URI loc = (URI) iter.next();
            if (sourceCheck) {
                doStandardSanityCheck(loc);
            } else {
                doDestinationSanityCheck(loc);
            }
        }
    }

    /**
     * If the directory doesn't exist, see if we can create it, also see if we can write to it.
     */
    private void doDestinationSanityCheck(URI path) throws FileOrDirectoryException {
        Directory directory;
        try {
            // A factory failure while resolving the path or creating the missing directory is
            // reported as FileOrDirectoryException naming the path.
            directory = FactoryFactory.getDeviceFactory().getFileOrDirectoryFor(path);
            if (!directory.exists()) {
                directory.getDevice().ensureDirectoryExists(directory.getFullName());
            }
        } catch (FactoryException fe) {
            throw new FileOrDirectoryException("The path " + path + " cannot be used as a destination (destination sanity check failed)", fe);
        }
        try {
            // Creates a fixed-name file in the directory, then opens and closes a write stream on
            // it; any exception there, not only a permission error, becomes AccessDeniedException.
            File file = directory.createFileInDirectory(".write-test-file-for");
            file.getWriteStream().close();
        } catch (Exception ex) {
            throw new AccessDeniedException("The path " + path + " could not be written to, assuming because access is denied", ex);
        }
    }

    /**
     * Standard check is that the directory exists.
     */
    private Directory doStandardSanityCheck(URI path) throws FileOrDirectoryException {
        try {
            // Unlike a destination, a missing source is not created; it fails the check. The
            // returned directory is ignored by checkLocationSanity.
            Directory directory = FactoryFactory.getDeviceFactory().getFileOrDirectoryFor(path);
            if (!directory.exists()) {
                throw new FileOrDirectoryException(MessageFormat.format("Source directory {0} does not exist", directory.getFullName()));
            }
            return directory;
        } catch (FactoryException fe) {
            throw new FileOrDirectoryException("Sanity check failed for source " + path, fe);
        }
    }

    public Collection<MutableURI> getDestinations() {
        return new UnmodifiableCollection(destinations);
    }

    public void addDestination(MutableURI destination) {
        destinations.add(destination);
    }

    public void removeDestination(MutableURI destination) {
        destinations.remove(destination);
    }

    /**
     * Removes each destination equal to an element of the given collection.
     */
    public void removeDestinations(Collection toBeRemoved) {
        destinations.removeAll(toBeRemoved);
    }

    public Recurrence getRecurrence() {
        return recurrence;
    }

    /**
     * Listeners receive the old and new recurrence; the recurrence's equals decides whether an
     * event fires.
     */
    public void setRecurrence(Recurrence recurrence) {
        PropertyChangeSupport propertySupport2 = getPropertySupport();
        Recurrence recurrence2 = this.recurrence;
        this.recurrence = recurrence;
        propertySupport2.firePropertyChange("recurrence", recurrence2, recurrence);
    }

    public void addPropertyChangeListener(PropertyChangeListener observer) {
        getPropertySupport().addPropertyChangeListener(observer);
    }

    public void removePropertyChangeListener(PropertyChangeListener observer) {
        getPropertySupport().removePropertyChangeListener(observer);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Copies settings through the setters, so name and recurrence changes reach listeners. The id,
     * failure count and last failure time are kept as they were. Rules and destinations are copied
     * into this job's existing collections as references to the same element objects.
     */
    public void replaceWith(Job job) {
        setJobName(job.getJobName());
        setMaximumFailures(job.getMaximumFailures());
        setTimeBetweenFailures(job.getTimeBetweenFailures());
        setRecurrence(job.getRecurrence());
        setIncludeCopiedFilesInReport(job.isIncludeCopiedFilesInReport());
        setPerformIncrementalCopy(job.isPerformIncrementalCopy());

        singleDirectoryRules.clear();
        singleDirectoryRules.addAll(job.getRules());
        destinations.clear();
        destinations.addAll(job.getDestinations());
    }

    /**
     * Delegates to each rule; what gets removed is decided by SingleDirectoryRule.
     */
    public void stripRulesThatDontExistIn(List namedRules) {
        for (Iterator iterator = singleDirectoryRules.iterator(); iterator.hasNext();) {
            SingleDirectoryRule dirRule = (SingleDirectoryRule)iterator.next();
            dirRule.stripRulesThatDontExistIn(namedRules);
        }
    }

    /**
     * Deep copy through the shared cloner; an IOException from it is logged and rethrown as
     * CloneNotSupportedException carrying its message.
     */
    public Object clone() throws CloneNotSupportedException {
        try {
            return cloner.deepClone(this);
        } catch (IOException e) {
            log.error("Unable to clone object", e);
            throw new CloneNotSupportedException("Unable to clone myself - IO exception occured with message " + e.getMessage());
        }
    }

    public int getFailuresSinceLastGoodExecution() {
        return failuresSinceLastGoodExecution;
    }

    public void setFailuresSinceLastGoodExecution(int failuresSinceLastGoodExecution) {
        this.failuresSinceLastGoodExecution = failuresSinceLastGoodExecution;
    }

    public void setTimeOfLastFailure(long timeOfLastFailure) {
        this.timeOfLastFailure = timeOfLastFailure;
    }

    public void setTimeBetweenFailures(int time) {
        timeInMinutesBetweenFailures = time;
    }

    public int getTimeBetweenFailures() {
        return timeInMinutesBetweenFailures;
    }

    /**
     * Sums the file counts of each RuleMatch among the map's values, e.g. matches of 3 and 5 files
     * give 8; an empty map gives 0, and every value must be a RuleMatch for the cast.
     */
    public int getTotalFiles(Map matching) {
        int files = 0;
        for (Object element : matching.values()) {
            RuleMatch match = (RuleMatch) element;
            files += match.getFiles().size();
        }
        return files;
    }

    public Collection<SingleDirectoryRule> getSingleDirectoryRules() {
        return singleDirectoryRules;
    }

    /**
     * Replaces the collection reference, so getRules, equals and replaceWith then use the given
     * collection itself.
     */
    public void setSingleDirectoryRules(Collection<SingleDirectoryRule> singleDirectoryRules) {
        this.singleDirectoryRules = singleDirectoryRules;
    }

    public boolean isPerformIncrementalCopy() {
        return performIncrementalCopy;
    }

    public void setPerformIncrementalCopy(boolean performIncrementalCopy) {
        this.performIncrementalCopy = performIncrementalCopy;
    }

    public boolean isIncludeCopiedFilesInReport() {
        return includeCopiedFilesInReport;
    }

    public void setIncludeCopiedFilesInReport(boolean includeCopiedFilesInReport) {
        this.includeCopiedFilesInReport = includeCopiedFilesInReport;
    }
    
    /**
     * Writes the static field, so the new utils apply to every JobImpl, not just this one.
     */
    public void setUtils(URIUtils utils) {
        JobImpl.utils = utils;
    }

    
    /**
     * Compares the stored settings, including id, failure state and time of last failure, but not
     * listeners; hashCode mixes the same fields, so equal jobs hash alike.
     */
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null)
            return false;
        if (o.getClass() != this.getClass())
            return false;
        JobImpl castedObj = (JobImpl) o;
        return (this.id == castedObj.id &&
                this.maximumFailures == castedObj.maximumFailures &&
                this.timeInMinutesBetweenFailures == castedObj.timeInMinutesBetweenFailures &&
                this.failuresSinceLastGoodExecution == castedObj.failuresSinceLastGoodExecution &&
                this.includeCopiedFilesInReport == castedObj.includeCopiedFilesInReport &&
                this.performIncrementalCopy == castedObj.performIncrementalCopy &&
                (this.singleDirectoryRules == null ?
                        castedObj.singleDirectoryRules == null :
                        this.singleDirectoryRules.equals(castedObj.singleDirectoryRules)) &&
                (this.destinations == null ?
                        castedObj.destinations == null :
                        this.destinations.equals(castedObj.destinations)) &&
                (this.recurrence == null ?
                        castedObj.recurrence == null :
                        this.recurrence.equals(castedObj.recurrence)) &&
                (this.jobName == null ?
                        castedObj.jobName == null :
                        this.jobName.equals(castedObj.jobName)) &&
                this.timeOfLastFailure == castedObj.timeOfLastFailure);
    }

    
    public int hashCode() {
        int hashCode = 1;
        // Longs are folded as Long.hashCode does, and booleans use the Boolean.hashCode values
        // 1231 and 1237.
        hashCode = 31 * hashCode + (int)(this.id ^ (this.id >>> 32));
        hashCode = 31 * hashCode + this.maximumFailures;
        hashCode = 31 * hashCode + this.timeInMinutesBetweenFailures;
        hashCode = 31 * hashCode + this.failuresSinceLastGoodExecution;
        hashCode = 31 * hashCode + (this.includeCopiedFilesInReport ? 1231 : 1237);
        hashCode = 31 * hashCode + (this.performIncrementalCopy ? 1231 : 1237);
        hashCode = 31 * hashCode + (this.singleDirectoryRules == null ? 0 : this.singleDirectoryRules.hashCode());
        hashCode = 31 * hashCode + (this.destinations == null ? 0 : this.destinations.hashCode());
        hashCode = 31 * hashCode + (this.recurrence == null ? 0 : this.recurrence.hashCode());
        hashCode = 31 * hashCode + (this.jobName == null ? 0 : this.jobName.hashCode());
        hashCode = 31 * hashCode + (int)(this.timeOfLastFailure ^ (this.timeOfLastFailure >>> 32));
        // A constant, so it shifts every hash by the same amount and changes no comparison between
        // jobs.
        hashCode = 31 * hashCode + MS_TO_MINUTES;
        return hashCode;
    }

    public String toString() {
        StringBuffer buffer  = new StringBuffer();
        buffer.append("[JobImpl:");
        buffer.append(" id: ").append(id);
        buffer.append(" maximumFailures: ").append(maximumFailures);
        buffer.append(" timeInMinutesBetweenFailures: ").append(timeInMinutesBetweenFailures);
        buffer.append(" failuresSinceLastGoodExecution: ").append(failuresSinceLastGoodExecution);
        buffer.append(" includeCopiedFilesInReport: ").append(includeCopiedFilesInReport);
        buffer.append(" performIncrementalCopy: ").append(performIncrementalCopy);
        buffer.append(" singleDirectoryRules: ").append(singleDirectoryRules);
        buffer.append(" destinations: ").append(destinations);
        buffer.append(" recurrence: ").append(recurrence);
        buffer.append(" jobName: ").append(jobName);
        buffer.append(" timeOfLastFailure: ").append(timeOfLastFailure);
        buffer.append("]");
        return buffer.toString();
    }
}
