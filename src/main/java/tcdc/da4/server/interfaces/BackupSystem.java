/*
 * The server's facade over jobs, agents, scheduling, configuration and named rules. From its
 * parent interfaces it also gains rule-usage queries and job log access.
 */
package tcdc.da4.server.interfaces;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import tcdc.common.beans.descriptor.DeviceDescriptor;
import tcdc.da4.PlasticineException;
import tcdc.da4.beans.job.Job;
import tcdc.da4.beans.job.JobException;
import tcdc.da4.beans.rules.NamedRule;
import tcdc.da4.beans.scheduling.EventRunner;
import tcdc.da4.beans.scheduling.SchedulerManager;
import tcdc.da4.server.Configuration;
import tcdc.da4.server.ejb.agent.Agent;

public interface BackupSystem extends RuleManipulator, Logging {

	void shutdownServer() throws Exception;

	Collection<Job> getJobs() throws PlasticineException;

	Collection<Agent> getAgents() throws PlasticineException;

	Collection<DeviceDescriptor> getServerControlledDescriptors() throws PlasticineException;

	void saveAgent(Agent agent, boolean b) throws PlasticineException;

	OverviewModel getOverviewModel();
	AuditLog getAuditLog();
	
	SchedulerManager getScheduler() throws PlasticineException;
	EventRunner getEventRunner() throws PlasticineException;
	void addJobToSystem(Job jobToSave) throws PlasticineException;
	void replaceJobinSystem(Job selectedJob, Job selectedNewConfig) throws JobException;
	void deleteJobs(List<Job> selectedJobs) throws PlasticineException;
	ServerDetails getServerDetails();
	
	void runJobNow(Job jobToRun) throws PlasticineException;
	/**
	 * Jobs are halted by numeric identifier, whereas runJobNow takes a Job object.
	 */
	void haltJob(long jobIdentifier) throws PlasticineException;

	Configuration getConfiguration();
	void saveConfiguration(Configuration configurationData);

	List<NamedRule> getNamedRules();
	/**
	 * Takes the same pair of arguments as ReplaceRulesTransaction, whose map is keyed by old rule
	 * name with the new name as value, and may be null.
	 */
	void replaceRules(List<NamedRule> newRulesList, Map ruleReplacementMap);
}
