/*
 * Removes from the prevalent system the stored agent whose IP address matches the agent held here,
 * so a detached copy can still identify the stored one. The field is protected because
 * UpdateAgentTransaction adds this same agent after the removal runs.
 */
package tcdc.da4.server.ejb.transactions;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

import org.apache.log4j.Logger;
import org.prevayler.Transaction;

import tcdc.da4.PlasticineException;
import tcdc.da4.server.ejb.agent.Agent;
import tcdc.da4.server.ejb.services.ServersideBackupSystem;

public class RemoveAgentTransaction implements Transaction {

	private static final long serialVersionUID = 1L;
	private static final Logger log = Logger.getLogger(RemoveAgentTransaction.class);
	
	protected Agent agent;
	
	public RemoveAgentTransaction(Agent agent) {
		this.agent = agent;
	}
	
	/**
	 * Matching uses equals on IP addresses, not object identity. The loop stops at the first
	 * match, so at most one stored agent is removed even when several share an address. With no
	 * match, the system is left unchanged.
	 */
	public void executeOn(Object prevalentSystem, Date executionTime) {

		ServersideBackupSystem system =
			(ServersideBackupSystem) prevalentSystem;
		
		Collection agents = null;
		try {
			agents = system.getAgents();
		} catch (PlasticineException e) {
			log.error("Unable to remove agent " + agent + ", ad the agents could not be loaded", e);
		}
		
		Agent foundAgent = null;
		// this could PROBABLY be optimized by making this
		// a map of IP address to agents
		for ( Iterator iterator = agents.iterator(); iterator
				.hasNext(); ) {
			Agent possibleAgent = (Agent) iterator.next();
			if(possibleAgent.getIpAddress().equals(agent.getIpAddress())) {
				foundAgent = possibleAgent;
				break;
			}
		}
		
		if(foundAgent != null) {
			system.removeAgent(foundAgent);
		}
		
	}

}
