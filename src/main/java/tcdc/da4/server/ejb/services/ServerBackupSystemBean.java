/*
 * Server-side facade that ties together persisted server state, agents, scheduling, messaging and
 * job logs. Changes to jobs, rules and configuration run as transaction objects on the
 * PrevalentSystem, reads go straight to its ServerData, and agent add or remove writes to
 * ServerData directly. After most job and rule changes a notification is published on the
 * "JobChange" destination, and agent and configuration changes go to "PersistenceTopic".
 * Scheduling calls go to the single JobScheduler held by the SchedulerManager, and log calls are
 * passed to the Logging service. start() makes sure an agent exists for this host's IP address,
 * which getServerControlledDescriptors later looks up.
 */
package tcdc.da4.server.ejb.services;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;

import tcdc.common.beans.descriptor.DeviceDescriptor;
import tcdc.da4.PlasticineException;
import tcdc.da4.beans.job.Job;
import tcdc.da4.beans.job.JobException;
import tcdc.da4.beans.job.JobMonitor;
import tcdc.da4.beans.job.JobScheduler;
import tcdc.da4.beans.job.statistics.JobLog;
import tcdc.da4.beans.rules.NamedRule;
import tcdc.da4.beans.rules.SingleDirectoryRule;
import tcdc.da4.beans.scheduling.EventRunner;
import tcdc.da4.beans.scheduling.SchedulerManager;
import tcdc.da4.event.JobEvent;
import tcdc.da4.event.NamedRuleModelChangeImpl;
import tcdc.da4.event.ServerStateChange;
import tcdc.da4.factory.MessagingException;
import tcdc.da4.server.Configuration;
import tcdc.da4.server.PrevalentSystem;
import tcdc.da4.server.ejb.agent.Agent;
import tcdc.da4.server.ejb.transactions.AddJobTransaction;
import tcdc.da4.server.ejb.transactions.RemoveJobTransaction;
import tcdc.da4.server.ejb.transactions.ReplaceJobTransaction;
import tcdc.da4.server.ejb.transactions.ReplaceRulesTransaction;
import tcdc.da4.server.ejb.transactions.SaveConfigurationData;
import tcdc.da4.server.interfaces.AuditLog;
import tcdc.da4.server.interfaces.BackupSystem;
import tcdc.da4.server.interfaces.LogEntryIdentifier;
import tcdc.da4.server.interfaces.Logging;
import tcdc.da4.server.interfaces.MessagingService;
import tcdc.da4.server.interfaces.OverviewModel;
import tcdc.da4.server.interfaces.ServerDetails;

public class ServerBackupSystemBean implements BackupSystem, BeanFactoryAware, ServersideBackupSystem, ServerBackupSystemBeanMBean {
	private static final Logger log = Logger.getLogger( ServerBackupSystemBean.class );
	private AgentServicesImpl agentFacade;
	private MessagingService messagingService;
	private EventRunner eventRunner;
	private SchedulerManager schedulerManager;
	private ServerDetails details;
	private PrevalentSystem prevayler;
	/**
	 * Injected by the Spring container through setBeanFactory; shutdownServer destroys its
	 * singletons and then drops the reference.
	 */
	private BeanFactory beanFactory;
	private JobMonitor monitor;
	private final Logging logging;

	public ServerBackupSystemBean( PrevalentSystem prevayler, AgentServicesImpl agentFacade, MessagingService messagingService, EventRunner eventRunner, SchedulerManager schedulerManager, ServerDetails details,
			JobMonitor monitor, Logging logging) {
		this.prevayler = prevayler;
		this.agentFacade = agentFacade;
		this.messagingService = messagingService;
		this.eventRunner = eventRunner;
		this.schedulerManager = schedulerManager;
		this.details = details;
		this.monitor = monitor;
		this.logging = logging;
	}

	public void start() throws UnknownHostException, PlasticineException {
		InetAddress localhost = InetAddress.getLocalHost();
        Agent agent = null;
        try {
        	agent = getLocalAgent();
        } catch(Exception pe) {
        	agent = agentFacade.createAgent( "Backup Server", localhost.getHostAddress() );
        	addAgent( agent );
        }
	}

	private Agent getLocalAgent() throws PlasticineException, UnknownHostException {
		return agentFacade.findByIPAddress( InetAddress.getLocalHost().getHostAddress() );
	}

	public void shutdownServer() throws Exception {
		if(beanFactory != null) {
			// Only a ConfigurableBeanFactory can destroy its singletons; a plain BeanFactory is
			// just released.
			if(beanFactory instanceof ConfigurableBeanFactory) {
				((ConfigurableBeanFactory)beanFactory).destroySingletons();
			}
			beanFactory = null;
		}
	    // The JVM exits with status 0 after the beans are torn down, so this method never returns
	    // normally.
	    System.gc();
	    System.exit( 0 );
	}

	public void setBeanFactory( BeanFactory beanFactory ) throws BeansException {
		this.beanFactory = beanFactory;
	}

	public void removeAgent( Agent agent ) {
		prevayler.getServerData().removeAgent( agent );
	}

	public void addAgent( Agent agent ) {
		prevayler.getServerData().addAgent( agent );
	}

	public void haltJob( long jobId ) throws PlasticineException {
		getJobScheduler().haltJob( jobId );
	}

	public void runJobNow( Job job ) throws PlasticineException {
		try {
			// Any failure from the scheduler is wrapped in a PlasticineException, whereas haltJob
			// passes scheduler exceptions through unchanged.
			getJobScheduler().runNow( job );
		} catch(Exception e) {
			throw new PlasticineException( "Unable to run the job now", e );
		}
	}

	private JobScheduler getJobScheduler() throws PlasticineException {
		// Exactly one scheduler must be registered; zero or several produce a PlasticineException
		// that lists the schedulers found, and the single entry is cast to JobScheduler.
		if( schedulerManager.getSchedulers().size() != 1 ) {
			throw new PlasticineException( "Unable to get the job scheduler! Expected a single scheduler, but there is: " + schedulerManager.getSchedulers() );
		}
		return (JobScheduler) schedulerManager.getSchedulers().get(0);
	}

	public ServerDetails getServerDetails() {
		return details;
	}

	public void addJob( Job job ) {
		prevayler.execute( new AddJobTransaction( job ) );
		// The event is sent after the transaction has run, and a messaging failure is only logged,
		// so the job stays added either way.
		notifyObservers( new JobEvent( 1, job ) );
	}

	public void addJobToSystem( Job job ) {
		addJob( job );
	}

	public void deleteJobs( List<Job> selectedJobs ) throws PlasticineException {
		try {
			prevayler.execute( new RemoveJobTransaction( selectedJobs ) );
			// notifyObservers accepts only Serializable messages, so the removal event is skipped
			// for a list type that is not Serializable, although the jobs are still removed.
			if( selectedJobs instanceof  Serializable ) {
				notifyObservers( new JobEvent( 2, selectedJobs ) );
			}
		} catch(Exception e) {
			throw new PlasticineException( "Unable to remove the jobs from the server", e );
		}
	}

	public Collection<Agent> getAgents() throws PlasticineException {
		try {
			return agentFacade.findAll();
		} catch(Exception e) {
			throw new PlasticineException( "Error getting listing of all Agents", e );
		}
	}

	public void saveAgent( Agent agent, boolean broadcast ) throws PlasticineException {
		try {
			agentFacade.saveAgentValues( agent );
			notifyObserversOfAgentChange( agent, broadcast );
		} catch(Exception e) {
			throw new PlasticineException( "Error saving agent", e );
		}
	}

	public AuditLog getAuditLog() {
		// The returned audit log always reports zero unread errors and warnings.
		return new AuditLog() {
			private static final long serialVersionUID = 1L;

			public int getNumberOfUnreadErrors() {
				return 0;
			}
			public int getNumberOfUnreadWarnings() { return 0; }
		};
	}

	public EventRunner getEventRunner() {
		return eventRunner;
	}

	public Collection<Job> getJobs() {
		// Callers get a read-only view; changes must go through the transaction-based methods so
		// they are persisted.
		return Collections.unmodifiableCollection( prevayler.getServerData().getJobs() );
	}

	public Collection<DeviceDescriptor> getServerControlledDescriptors() throws PlasticineException {
		try {
			// Needs the local agent created by start(); any failure to find it is reported as a
			// PlasticineException.
			return getLocalAgent().getAllServerControllerDescriptors();
		} catch(Exception e) {
			throw new PlasticineException( "Unable to get local agent, in order to get all FTP descriptors from the server", e );
		}
	}

	public OverviewModel getOverviewModel() {
		return new SystemSnapshotOverviewModel( this, monitor );
	}

	public SchedulerManager getScheduler() throws PlasticineException {
		return schedulerManager;
	}

	/**
	 * Unlike deleteJobs, these removals publish no notification.
	 */
	public void removeJob( List<Job> selectedJobs ) {
		prevayler.execute( new RemoveJobTransaction( selectedJobs ) );
	}

	public void removeJob( Job job ) {
		prevayler.execute( new RemoveJobTransaction( job ) );
	}

	public void replaceJobinSystem( Job oldJob, Job newJob ) throws JobException {
		prevayler.execute( new ReplaceJobTransaction( oldJob, newJob ) );
		notifyObservers( new JobEvent( 5, newJob ) );
	}

	public Configuration getConfiguration() {
		return prevayler.getServerData().getConfiguration();
	}

	public void saveConfiguration( Configuration config ) {
		prevayler.execute( new SaveConfigurationData( config ) );
		try {
			// The transaction has already been applied when the message is sent, so a
			// MessagingException surfaces as a RuntimeException even though the configuration is
			// saved.
			messagingService.sendMessage( "PersistenceTopic", new ServerStateChange( config ) );
		} catch(MessagingException e) {
			throw new RuntimeException( "Unable to notify observers of change to configuration", e );
		}
	}

	public void replaceRules( List<NamedRule> namedRules, Map ruleReplacementMap ) {
		prevayler.execute( new ReplaceRulesTransaction( namedRules, ruleReplacementMap ) );
		// Both events need Serializable payloads; if the rule list is not Serializable, neither
		// the rule event nor the event carrying all jobs is sent.
		if(getNamedRules() instanceof Serializable) {
			notifyObservers( new NamedRuleModelChangeImpl( 4, getNamedRules() ) );
			notifyObservers( new JobEvent( 8, getJobs() ) );
		}
	}

	public List<NamedRule> getNamedRules() {
		return prevayler.getServerData().getNamedRules();
	}

	private void notifyObservers( Serializable message ) {
		try {
			messagingService.sendMessage( "JobChange", message );
		} catch(Exception e) {
			// Notification failures are logged and swallowed so that the calling change still
			// succeeds.
			log.error( "Unable to send notification of job change to observers", e );
		}
	}

	private void notifyObserversOfAgentChange( Agent agent, boolean broadcast ) {
		try {
			Map<String, String> props = new HashMap<String, String>();
			String address = agent.getIpAddress();
			// A broadcast replaces the agent's IP address with "ALL" in the "AgentHostName"
			// header.
			if(broadcast) {
				address = "ALL";
			}
			props.put( "AgentHostName", address );
			messagingService.sendMessage( "PersistenceTopic", agent, props );
		} catch(Exception e) {
			// Agent notification failures are logged with the same message used for job changes.
			log.error( "Unable to send notification of job change to observers", e );
		}
	}

	public Collection<String> getRuleUsages( NamedRule selectedNamedRule ) {
		// A null rule is rejected with a RuntimeException instead of returning an empty
		// collection.
		if(selectedNamedRule == null) {
			throw new RuntimeException( "Cannot return the rule usages for a null rule" );
		} else {
			Collection<String> usages = new ArrayList<String>();
			for(Job job : getJobs()) {
				for(SingleDirectoryRule singleDirectoryRule : job.getRules()) {
					for(NamedRule rule : singleDirectoryRule.getNamedRules()) {
						// Rules are matched by name, not identity, and each match adds one entry
						// in the form "jobName, source rawPath", so a rule used twice under one
						// directory rule appears twice.
						if(rule.getName().equals( selectedNamedRule.getName() )) {
							usages.add( job.getJobName() + ", source " + singleDirectoryRule.getDirectory().getRawPath() );
						}
					}
				}
			}
			return usages;
		}
	}

	/**
	 * All log operations are passed unchanged to the injected Logging service.
	 */
	public LogEntryIdentifier addLog(JobLog log) {
		return this.logging.addLog(log);
	}

	public JobLog getLog(String identifier) {
		return this.logging.getLog(identifier);
	}

	public List<LogEntryIdentifier> getLogList() {
		return this.logging.getLogList();
	}

	public void keepLogs(int numberToKeep) {
		this.logging.keepLogs(numberToKeep);
	}

}
