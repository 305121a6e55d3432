/*
 * Finds or creates Agent records through AgentServices and supplies a local RemoteAgent in place
 * of a registry lookup. The host-name and local-host methods resolve an address and delegate to
 * the InetAddress variant, which asks AgentServices for the stored agent and creates one under the
 * given name when the lookup fails. Because findWithName is overridden, the inherited
 * getRemoteAgent methods return the constructor's local instance for "DataAgent" whatever host
 * they are given. setEnvironment stores the map and then throws.
 */
package tcdc.da4.server.ejb.agent;

import java.net.InetAddress;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.Map;

import javax.naming.NamingException;

import org.apache.log4j.Logger;

import tcdc.common.util.Resolver;
import tcdc.da4.PlasticineException;
import tcdc.da4.agent.RemoteAgent;
import tcdc.da4.factory.LookupException;
import tcdc.da4.server.interfaces.AgentServices;

public class ServiceLocatorImpl extends RemoteObjectLocatorImpl implements
		AgentServiceLocator {

	private static Logger log = Logger.getLogger(ServiceLocatorImpl.class);

	private Map environment;

	private AgentServices agentServices;

	/**
	 * Returned by findWithName for "DataAgent" instead of anything the finder could locate.
	 */
	private final RemoteAgent localAgentInstance;

	public ServiceLocatorImpl(AgentServices agentServices, RemoteObjectFinder finder, RemoteAgent localAgentInstance) {
	    super(finder);
		this.agentServices = agentServices;
		this.localAgentInstance = localAgentInstance;
	}

	/**
	 * Any failure from AgentServices comes back as AgentException with the original cause
	 * attached.
	 */
	public void saveAgentValues(Agent agent) throws AgentException {

		try {
			agentServices.saveAgentValues(agent);
		} catch (Exception e) {
			throw new AgentException("Unable to save the agent values", e);
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see tcdc.da4.server.ejb.agent.AgentServiceLocator#getAgentForLocalHost()
	 */
	public Agent getAgentForLocalHost() throws AgentException {

		try {
			// The local host is resolved twice, once for the address and once for its name; the
			// name "Computer at " plus that host name is used only if no agent is stored yet.
			return getAgentWithIPAddress(Resolver.getLocalHost(), "Computer at "
					+ Resolver.getHostName(Resolver.getLocalHost()));
		} catch (UnknownHostException he) {
			throw new AgentException(
					"Error getting canonical host name for local host", he);
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * tcdc.da4.server.ejb.agent.AgentServiceLocator#getAgentWithIPAddress(java
	 * .lang.String)
	 */
	public Agent getAgentWithIPAddress(String hostName) throws AgentException,
			UnknownHostException {

		if (log.isDebugEnabled()) {
			log.debug("Getting agent with IP Address : " + hostName);
		}

		// Resolver errors surface to the caller as UnknownHostException; an agent created through
		// this path is named just "Computer".
		InetAddress ipAddress = Resolver.resolve(hostName);

		if (log.isDebugEnabled()) {
			log.debug("Looking up the remote instance ...");
		}

		return getAgentWithIPAddress(ipAddress, "Computer");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * tcdc.da4.server.ejb.agent.AgentServiceLocator#getAgentWithIPAddress(java
	 * .net.InetAddress, java.lang.String)
	 */
	public Agent getAgentWithIPAddress(InetAddress ipAddress, String agentCreationName)
			throws AgentException {

		log.debug("Attempting to retrieve agent with name " + ipAddress);

		Agent agentValue = null;

		try {

			try {
				// An exception from the lookup other than PlasticineException, or any failure of
				// createAgent, reaches the outer handler and becomes AgentException.
				agentValue = agentServices.findByIPAddress(Resolver.getHostAddress(ipAddress));

			} catch (PlasticineException pe) {
				// no agent known for this address yet, so create one
				agentValue = agentServices.createAgent(agentCreationName, ipAddress.getHostAddress());
			}

			return agentValue;

		} catch (Exception ex) {
			throw new AgentException("Unable to get the Agent with name "
					+ ipAddress, ex);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * tcdc.da4.server.ejb.agent.AgentServiceLocator#setEnvironment(java.util
	 * .Map)
	 */
	public void setEnvironment(Map env) throws NamingException, AgentException {
	    // Both assignments make the finally block store env, so the new map is kept and returned
	    // by getEnvironment even though the method then ends with the RuntimeException below.
	    Map existing = environment;
	    try {
	        environment = env;
	        existing = env;
	        // the environment is stored, but environment based lookup is no longer supported
	        throw new RuntimeException("The way in which service location is done has now changed");
	    } finally {
	        environment = existing;
	    }
	}

	public Map getEnvironment() {
		return environment;
	}

    /**
     * The host is ignored: every host yields the same local instance for "DataAgent", and every
     * other name fails with LookupException.
     */
    protected Object findWithName(URI host, String name) throws LookupException {

        if (name.equals("DataAgent")) {
            return localAgentInstance;
        } else {
            throw new LookupException(
                    "Unable to return a local implementation of object " + name);
        }
    }

}
