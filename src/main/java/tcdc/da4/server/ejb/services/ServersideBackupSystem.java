package tcdc.da4.server.ejb.services;

import java.util.Collection;
import java.util.List;

import tcdc.da4.PlasticineException;
import tcdc.da4.beans.job.Job;
import tcdc.da4.server.ejb.agent.Agent;

/**
 * Agent and job operations shared by ServerBackupSystemBean and ServerData, so either can serve
 * these calls.
 */
public interface ServersideBackupSystem {

	public abstract Collection<Agent> getAgents() throws PlasticineException;

	public abstract Collection<Job> getJobs();

	public abstract void removeAgent( Agent agent );

	public abstract void addAgent( Agent agent );

	public abstract void addJob( Job job );

	public abstract void removeJob( List<Job> selectedJobs );

	public abstract void removeJob( Job job );

}
