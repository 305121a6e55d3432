package tcdc.da4.server.ejb.agent;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Map;

import javax.naming.NamingException;

import tcdc.da4.server.interfaces.RemoteObjectLocator;

/**
 * Knows how to get agent details for a given host name
 *
 * 
 */
public interface AgentServiceLocator extends RemoteObjectLocator {
    
    /**
     * Makes a call to get an agent given the local IP address of the current agent.
     * 
     * @return Agent mapped to the local host address.
     * @throws AgentException
     *             if no agent exists.
     */
    Agent getAgentForLocalHost() throws AgentException;

    /**
     * Get the agent given the host name.
     * 
     * @param hostName
     *            to search on
     * @return Agent to return
     * @throws AgentException
     * @throws UnknownHostException
     */
    Agent getAgentWithIPAddress(String hostName) throws AgentException, UnknownHostException;

    /**
     * 
     * @param ipAddress
     *            of Agent to find
     * @param agentCreationName
     *            to give to the agent, if it doesn't exist.
     * @return the found or created Agent
     * @throws AgentException
     * @throws UnknownHostException
     */
    Agent getAgentWithIPAddress(InetAddress ipAddress, String agentCreationName) throws AgentException,
            UnknownHostException;

    /**
     * Stores the agent's current values. Implementations may wrap any storage failure in
     * AgentException.
     */
    void saveAgentValues(Agent agent) throws NamingException, AgentException;

    /**
     * This sets the environment used for lookups, as a key, value set in a java.util.Map.
     *
     * @param environment
     */
    void setEnvironment(Map environment) throws NamingException, AgentException;
    
    /**
     * Returns whatever map setEnvironment last left stored. It may be null if that was never
     * called.
     */
    Map getEnvironment();


    
}
