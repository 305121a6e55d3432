/*
 * Fetches the merged source-file matches, sets the job's file total from them, and then sends that
 * same work list to the agent of each job destination in turn. A stop flag is checked before the
 * loop and before each destination, and it ends the work early. Failures for a single destination
 * are recorded in the inherited exception list and the loop moves on; only an error while fetching
 * matches is thrown to the caller.
 */
package tcdc.da4.beans.job.step;

import java.net.URI;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

import tcdc.da4.agent.RemoteAgent;
import tcdc.da4.beans.job.statistics.RuntimeJobStatisticsImpl;
import tcdc.da4.beans.rules.MutableURI;

/**
 * Pushes the lists of matching source files from the source systems to the destination systems.
 * At the end of this step all destination systems have been sent work lists that describe the files
 * they should get from the job sources.
 *
 */
public class PushMatchingFilesToDestinations extends AbstractStep {
    private static final Logger log = Logger.getLogger(PushMatchingFilesToDestinations.class);
    private final InterfaceCollector collector;
    private final GetMatchingSourceFiles matching;
    private final RuntimeJobStatisticsImpl stats;

    public PushMatchingFilesToDestinations(InterfaceCollector collector, GetMatchingSourceFiles matching, RuntimeJobStatisticsImpl stats)
    {
        assert collector != null;
        assert stats != null;
        assert matching != null;
        this.matching = matching;
        this.stats = stats;
        this.collector = collector;
    }

    /**
     * @return false when a stop came before any work list was sent
     */
    @SuppressWarnings("unchecked")
    public boolean pushSourceFiles() throws Exception {
        Map matchingSourceFiles;
        try {
            matchingSourceFiles = matching.getMatchingSourceFiles();
        } catch (Exception ex) {
            // Fetch failures go straight to the caller, and nothing is recorded in the exception
            // list.
            throw ex;
        }
        // A stop noticed here returns false; a stop noticed later in the loop still returns true.
        if (collector.getFlag().isSet()) return false;
        try {
            stats.setTotalNumberOfFiles(collector.getJob().getTotalFiles(matchingSourceFiles));

            Iterator destinationIter = collector.getJob().getDestinations().iterator();
            // The flag is read before each destination, so a stop takes effect between sends, not
            // during one.
            while (destinationIter.hasNext() && !collector.getFlag().isSet()) {
                MutableURI destLoc = (MutableURI) destinationIter.next();
                URI destination = destLoc.toURI();
                collector.getStatistic().setCurrentTask("Sending work list to "+destination);
                try {
                    // Resolving the agent may throw UnknownHostException, or a RuntimeException
                    // when no agent is registered for the address; the general catch below handles
                    // the latter.
                    RemoteAgent destinationService = collector.getDestiantionService(destination);
                    log.debug("Sending work list to "+destination);
                    destinationService.addCopyToDestinationJob(collector.getJob(), matchingSourceFiles, destination);
                    log.debug("Work list sent Ok");
                } catch (UnknownHostException e) {
                    exceptions.add(new RuntimeException("Unable to get destination service for "+destination, e));
                } catch (Exception e) {
                    log.error("Error sending work list to "+destination, e);
                    exceptions.add(new RuntimeException("Error sending work list to "+destination, e));
                }
            }
        } catch (Throwable t) {
            log.error("Error pushing source files to destination", t);
            exceptions.add(new RuntimeException("Error pushing source files to destination", t));
        } finally {
            // The progress text is cleared whatever happened.
            collector.getStatistic().setCurrentTask("");
        }
        return true;
    }
}
