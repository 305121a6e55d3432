/*
 * Declares the backup system view that the console works with. It extends the observable server
 * interface with access to a job editing model, the server details and address, job halting, named
 * rule lookup, usage and replacement, and an agent check. It also has a close step that can fail
 * with a factory or remote error.
 */
package tcdc.da4.console.model.server;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import tcdc.common.factory.FactoryException;
import tcdc.da4.PlasticineException;
import tcdc.da4.beans.rules.NamedRule;
import tcdc.da4.console.model.JobEditingModel;
import tcdc.da4.server.ejb.agent.Agent;
import tcdc.da4.server.interfaces.ObservableBackupSystem;
import tcdc.da4.server.interfaces.ServerDetails;

/**
 * Export a backup system GUI interface to the console 
 */
public interface BackupSystem extends ObservableBackupSystem {
	public abstract JobEditingModel getJobEditingModel() ;
	
	public abstract ServerDetails getServerDetails() ;
	public abstract void close() throws FactoryException, RemoteException ;
	
	public abstract void haltJob(long seqId) throws PlasticineException ;

	public abstract List<NamedRule> getNamedRules();

	public abstract Collection<String> getRuleUsages(NamedRule namedRule);

	/**
	 * The replacement map is a raw Map, so its key and value types are set only by each
	 * implementation.
	 */
	public abstract void replaceRules(List<NamedRule> namedRules,
			Map ruleReplacementMap);

	public abstract boolean isDescriptorForAgent(Agent selectedAgent);

	public abstract String getServerAddress();
}
