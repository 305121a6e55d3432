package tcdc.da4.server.monitor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

import tcdc.da4.server.ejb.agent.Agent;
import tcdc.da4.server.ejb.agent.AgentException;
import tcdc.da4.server.interfaces.AgentServices;

/** Implementation for a SubjectFinder that works on top of a bunch of EJBs
 * 
 * 
 */
public class SubjectFinderImpl implements SubjectFinder {
    private static final Logger log = Logger.getLogger(SubjectFinderImpl.class);
    
    private AgentServices agentServices;
    
    public SubjectFinderImpl(AgentServices agentServices) {
        this.agentServices = agentServices;
    }
    
    /**
     * Failures are logged, and the names gathered so far are returned. Callers get an empty or
     * partial list, never an exception.
     */
    public Collection<String> getAgentNames() {
        List<String> names = new ArrayList<String>();
        try {
            Collection agents = agentServices.findAll();
            Iterator iterator = agents.iterator();
            while (iterator.hasNext()) {
                Agent agent = (Agent) iterator.next();
                names.add(agent.getName());
            }
        } catch (Exception e) {
            log.error("Unable to get the agent names",e);
        }
        return names;
    }

    public Agent getAgentByName(String agentName) {
        try {
            Collection byName = agentServices.findByName(agentName);
            if (byName.size() == 0) {
                return null;
            }
            // This exception is caught just below, so duplicate names are logged and treated like
            // a missing agent, returning null.
            if (byName.size() > 1) {
                throw new RuntimeException("Unable to return the agent with name " + agentName + ", " + byName.size() + " agents exist with this name");
            }
            return (Agent) byName.iterator().next();
        } catch (Exception e) {
            log.error("Unable to get the agent with name: " + agentName,e);
            return null;
        }
    }

    /**
     * Unlike the lookups, save failures propagate as RuntimeException. In Monitor.markSingleAgent
     * that means no notification is sent.
     */
    public void saveAgent(Agent agent) {
        try {
            // The Monitor marks the record it read. When the agent saved its own values (its
            // descriptors) in between, that record was replaced: the mark goes onto the record as
            // it is now, under the lock saveAgentValues takes, so those values are not lost.
            synchronized (agentServices) {
                Agent stored = getAgentByName(agent.getName());
                if (stored != null && stored != agent) {
                    stored.setOnline(agent.getOnline());
                    agent = stored;
                }
                agentServices.saveAgentValues(agent);
            }
        } catch (AgentException e) {
            throw new RuntimeException("Unable to save agent " + agent,e);
        }
    }
}
