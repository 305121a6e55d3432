/*
 * Replaces a stored agent by IP address. The inherited step removes the first stored agent with
 * the same address, then the agent held here is added, even if nothing matched.
 */
package tcdc.da4.server.ejb.transactions;

import java.util.Date;

import tcdc.da4.server.ejb.agent.Agent;
import tcdc.da4.server.ejb.services.ServersideBackupSystem;

public class UpdateAgentTransaction extends RemoveAgentTransaction {

	private static final long serialVersionUID = 1L;

	public UpdateAgentTransaction(Agent agentValue) {
		super(agentValue);
	}
	
	@Override
	public void executeOn(Object prevalentSystem, Date executionTime) {
		
		ServersideBackupSystem system =
			(ServersideBackupSystem) prevalentSystem;
		
		// need to remove any existing agents with the same IP address
		super.executeOn(prevalentSystem, executionTime);
		
		system.addAgent(agent);
		
	}

}
