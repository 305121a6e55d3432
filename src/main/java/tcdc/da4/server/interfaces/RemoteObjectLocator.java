/*
 * Obtains a RemoteAgent handle from either a stored Agent or a URI. Failures raise AgentException
 * or LookupException.
 */
package tcdc.da4.server.interfaces;

import java.net.URI;

import tcdc.da4.agent.RemoteAgent;
import tcdc.da4.factory.LookupException;
import tcdc.da4.server.ejb.agent.Agent;
import tcdc.da4.server.ejb.agent.AgentException;

public interface RemoteObjectLocator {

	public RemoteAgent getRemoteAgent(Agent agent) throws AgentException, LookupException;
	
	public RemoteAgent getRemoteAgent(URI uri) throws AgentException, LookupException;

}
