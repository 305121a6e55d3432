package tcdc.da4.server.monitor;

import java.util.Collection;

import tcdc.da4.server.ejb.agent.Agent;

/** Utility class for getting all the agents currently in the system
 *  
 */
public interface SubjectFinder {
    /** Gets all the agents in the system
     * @return name of the agents
     */
    public Collection<String> getAgentNames();

    /** Gets an agent for a specific name
     * @param agentName name of the agent to get
     * @return the entity
     */
    public Agent getAgentByName(String agentName);

    /** Stores an agent
     * @param agent agent to save
     */
    public void saveAgent(Agent agent);
}
