/*
 * Declares how agents are looked up, created, saved and removed, keyed by IP address or name, plus
 * a lookup of jobs by name. Depending on the call, failures surface as FindException,
 * PlasticineException or AgentException.
 */
package tcdc.da4.server.interfaces;

import java.util.Collection;

import tcdc.common.exception.FindException;
import tcdc.da4.PlasticineException;
import tcdc.da4.beans.job.Job;
import tcdc.da4.server.ejb.agent.Agent;
import tcdc.da4.server.ejb.agent.AgentException;

public interface AgentServices {
    
	public Job findJobByName(final String name) throws FindException;
	
    public Agent findByIPAddress(String ipAddress) throws PlasticineException;
    
    public void saveAgentValues(final Agent agent) throws AgentException;

    public Collection findAll() throws FindException, PlasticineException;

    public Collection findByName(String name);

	public Agent createAgent(final String ipAddress, final String comment) throws AgentException;

    public void removeAgent(final Agent agent) throws AgentException;	
	
}
