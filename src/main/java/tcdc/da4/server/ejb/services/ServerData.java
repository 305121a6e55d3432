/*
 * Serializable in-memory state of the server: configuration, agents, jobs, named rules and an
 * identifier counter. Configuration, agents, jobs and named rules are created lazily, so their
 * getters never return null, even on a freshly deserialized instance. Jobs are exposed only as an
 * unmodifiable view, and addJob and removeJob change the backing list. Named rules default to the
 * statements parsed from the map given to setDefaultRules, or to a single include-everything rule
 * when no map was set.
 */
package tcdc.da4.server.ejb.services;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import tcdc.da4.beans.job.Job;
import tcdc.da4.beans.rules.NamedRule;
import tcdc.da4.beans.rules.gen.ParseException;
import tcdc.da4.beans.rules.gen.Statement;
import tcdc.da4.factory.ObjectFactory;
import tcdc.da4.server.Configuration;
import tcdc.da4.server.IdentifierGenerator;
import tcdc.da4.server.ejb.agent.Agent;

public class ServerData implements Serializable, ServersideBackupSystem, IdentifierGenerator {

	private static final long serialVersionUID = 1L;
	private static final Logger log = Logger.getLogger( ServerData.class );

	private Configuration configuration;
	private long nextIdentifier;
	private boolean cdWritingEnabled = false;
	private List<Agent> agents;
	private List<Job> jobs;
	private List<NamedRule> namedRules;
	private Map<String, String> defaultRules;

	public long newIdentifier() {
		// Pre-increment, so a counter starting at 0 hands out 1 first, then 2, and so on.
		return ++nextIdentifier;
	}

	public Configuration getConfiguration() {
		if(configuration == null) {
			configuration = new Configuration();
		}
		return configuration;
	}

	public void setConfiguration( Configuration configuration ) {
		this.configuration = configuration;
	}

	public Collection<Agent> getAgents() {
		if(agents == null) {
			agents = new ArrayList<Agent>();
		}
		return agents;
	}

	public void setAgents( ArrayList<Agent> agents ) {
		this.agents = agents;
	}

	public void removeAgent( Agent agent ) {
		getAgents().remove( agent );
	}

	public void addAgent( Agent agent ) {
		// Duplicates are judged by equals here, whereas validate judges them by agent name.
		if(!getAgents().contains( agent )) {
			getAgents().add( agent );
		}
	}

	public Collection<Job> getJobs() {
		if(jobs == null) {
			jobs = new ArrayList<Job>();
		}
		return Collections.unmodifiableCollection( jobs );
	}

	public void addJob( Job job ) {
		if(getJobs().contains( job )) {
			return;
		}
		getJobs();
		// getJobs returns an unmodifiable view, so the job is added to the backing list, which the
		// contains check has already created.
		jobs.add( job );
	}

	public void removeJob( List<Job> selectedJobs ) {
		// Ensures the backing list exists before the per-job removal reads it directly.
		getJobs();
		for(Job job : selectedJobs) {
			// A job that cannot be found throws midway, leaving the jobs earlier in the list
			// already removed.
			removeJob( job );
		}
	}

	public void removeJob( Job job ) {
		for(Job systemJob : jobs) {
			// Jobs are matched by id, not equals; only the first match is removed.
			if(systemJob.getId() == job.getId()) {
				jobs.remove( systemJob );
				return;
			}
		}
		throw new RuntimeException( "The job " + job + " was not removed as it could not be found" );
	}

	public List<NamedRule> getNamedRules() {
		if(namedRules == null) {
			namedRules = createDefaultNamedRules();
		}
		return namedRules;
	}

	public void setDefaultRules( Map<String, String> defaultRules ) {
		this.defaultRules = defaultRules;
	}

	private List<NamedRule> createDefaultNamedRules() {
		List<NamedRule> namedRules = new ArrayList<NamedRule>();
		if(defaultRules != null) {
			for(String ruleName : defaultRules.keySet()) {
				String ruleValue = defaultRules.get( ruleName );
				try {
					Statement rule = ObjectFactory.getInstance().getStatement( ruleValue );
					namedRules.add( new NamedRule( ruleName, rule ) );
				} catch(Exception e) {
					log.error( "Unable to create rule " + ruleName + " with stmt " + ruleValue, e );
				}
			}
		} else { // no default rules configured: fall back to a single rule that includes everything
			try {
				Statement stmt = ObjectFactory.getInstance().getStatement( "Include All" );
				namedRules.add( new NamedRule( "Everything", stmt ) );
			} catch(ParseException e) {
				log.error( "Unable to create the default rule in the case where no rules have been explicitly set" );
			}
		}
		return namedRules;
	}

	public void setNamedRules( List<NamedRule> rules ) {
		this.namedRules = rules;
	}

	public boolean isCdWritingEnabled() {
		return cdWritingEnabled;
	}

	/**
	 * Drops agents whose name repeats an earlier one, keeping the first; for agents A, B and a
	 * second agent also named A, the list becomes A, B.
	 */
	public void validate() {
		List<Agent> newAgents = new ArrayList<Agent>();

		for(Agent agent : getAgents()) {
			if(!agentExistsIn( agent, newAgents )) {
				newAgents.add( agent );
			} else {
				log.info( "Discarding agent " + agent + " from the system - it is a duplicate" );
			}
		}
		this.agents = newAgents;
	}

	private boolean agentExistsIn(Agent agent, List<Agent> newAgents) {
		for(Agent existing : newAgents) {
			if(existing.getName().equals( agent.getName() )) {
				return true;
			}
		}
		return false;
	}
}
