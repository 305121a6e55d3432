/*
 * Asks every source agent held by the collector for the files matching the job's rules, and merges
 * the per-host answers into one map keyed by rule. The collector must have run collect first,
 * because reading its source map throws otherwise.
 */
package tcdc.da4.beans.job.step;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import tcdc.common.exception.CommonException;
import tcdc.common.exception.FileOrDirectoryException;
import tcdc.da4.agent.RemoteAgent;
import tcdc.da4.beans.rules.RuleMatch;
import tcdc.da4.beans.rules.SingleDirectoryRule;

public class GetMatchingSourceFiles {

    public GetMatchingSourceFiles(InterfaceCollector interfaceCollector) {
        assert interfaceCollector != null;
        this.interfaceCollector = interfaceCollector;
    }
    
    private final InterfaceCollector interfaceCollector;

    @SuppressWarnings("unchecked")
    public Map<SingleDirectoryRule, RuleMatch> getMatchingSourceFiles() throws FileOrDirectoryException, CommonException, UnknownHostException, MalformedURLException, URISyntaxException {
        Map<SingleDirectoryRule, RuleMatch> matchingMap = new HashMap<SingleDirectoryRule, RuleMatch>();
        // Keys are host IP address strings and values are the agents found for them.
        Map sourceInterfaces = interfaceCollector.getSourceInterfaces();
        Iterator iter = sourceInterfaces.keySet().iterator();
        while (iter.hasNext())
        {
            String hostIPAddress = iter.next().toString();
            RemoteAgent service = (RemoteAgent) sourceInterfaces.get(hostIPAddress);
            // The progress text names each host in turn, just before its remote call.
            interfaceCollector.getStatistic().setCurrentTask("Getting source file list from "+hostIPAddress);
            Map<SingleDirectoryRule, RuleMatch> matchingFiles = service.getMatchingFilesForThisHost(interfaceCollector.getJob());
            // If two hosts return the same rule key, the later host's match replaces the earlier
            // one, and the HashMap's iteration order decides which host is later.
            matchingMap.putAll(matchingFiles);
        }
        return matchingMap;
    }
}
