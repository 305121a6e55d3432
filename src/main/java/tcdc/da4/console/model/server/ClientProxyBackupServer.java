/*
 * Stands between the console and a back end backup system, and also acts as an observable subject
 * for the GUI. Most calls pass straight through to the back end reference. On construction an
 * inner listener subscribes to the JobChange and StatusChange topics and re-publishes the payload
 * of each object message to this object's observers. An overview model and a job editing model are
 * created lazily and cached. Close detaches the observers, then both topic subscriptions, then the
 * overview model, in that order. The server address is kept in resolved numeric form for comparing
 * against agent addresses.
 */
package tcdc.da4.console.model.server;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;

import org.apache.log4j.Logger;

import tcdc.common.beans.descriptor.DeviceDescriptor;
import tcdc.common.factory.FactoryException;
import tcdc.common.util.URIUtils;
import tcdc.da4.PlasticineException;
import tcdc.da4.beans.job.Job;
import tcdc.da4.beans.job.JobException;
import tcdc.da4.beans.job.statistics.JobLog;
import tcdc.da4.beans.rules.NamedRule;
import tcdc.da4.beans.scheduling.EventRunner;
import tcdc.da4.beans.scheduling.SchedulerManager;
import tcdc.da4.console.gui.SWTSubject;
import tcdc.da4.console.model.JobEditingModel;
import tcdc.da4.console.model.SimpleJobEditingModel;
import tcdc.da4.server.Configuration;
import tcdc.da4.server.ejb.agent.Agent;
import tcdc.da4.server.interfaces.AuditLog;
import tcdc.da4.server.interfaces.LogEntryIdentifier;
import tcdc.da4.server.interfaces.MessagingService;
import tcdc.da4.server.interfaces.OverviewModel;
import tcdc.da4.server.interfaces.ServerDetails;

/**
 * This has the job to forward notifications to the clients
 */
public class ClientProxyBackupServer extends SWTSubject implements BackupSystem {

	private static final Logger log = Logger.getLogger(ClientProxyBackupServer.class);
	/**
	 * Watches for status changes in the system, and forwards the changes
	 * to clients
	 */
	private class SystemStatusChangeListener implements MessageListener {
		/**
		 * Runs on each message delivery. Anything other than an ObjectMessage is logged and
		 * dropped, and every Throwable is caught and logged so that nothing escapes onMessage.
		 */
		public void onMessage(Message message) {
			try {
				if ( ! isObjectMessage(message)) {
					return ;
				}
				ObjectMessage objectMessage = (ObjectMessage) message ;
				if ( log.isDebugEnabled() ) {
					log.debug("Formwarding notification of type: " + 
							(message != null ? message.getClass().getName() : "[null]")) ;
				}
				// Observers receive the message payload itself, with this proxy as the source
				// rather than the inner listener.
				doNotify(ClientProxyBackupServer.this, objectMessage.getObject()) ;
			} catch (Throwable t) {
				log.error("Error performing notification",t) ;
			}
		}
	}
	
	
	/**
	 * Reference to the back end server
	 */
	private tcdc.da4.server.interfaces.BackupSystem backupSystem ;
	
	/**
	 * Reference to the messaging service in the backup server
	 */
	private MessagingService messagingService ;
	
	/**
	 * Built on the first request by getJobEditingModel and reused afterwards.
	 */
	private JobEditingModel editingModel ;
	
	/**
	 * Cached overview model
	 */
	private OverviewModel overviewModel ;
	
	/**
	 * Listener which is used to monitor system status changes
	 */
	private SystemStatusChangeListener systemStatusChangeListener ;
	
	/**
	 * Holds the numeric IP text produced by setServerAddress, and stays null until that method has
	 * been called.
	 */
	private String serverAddress;
	
	
	public ClientProxyBackupServer(tcdc.da4.server.interfaces.BackupSystem backupSystem, 
			MessagingService messagingService) throws FactoryException {
		this.backupSystem = backupSystem ;
		this.messagingService = messagingService ;
		this.systemStatusChangeListener = new SystemStatusChangeListener() ;
		// One listener instance serves both topics, so close can detach it from each topic by the
		// same reference.
		messagingService.attachListener("JobChange", systemStatusChangeListener) ;
		messagingService.attachListener("StatusChange", systemStatusChangeListener);
	}
	

	public void shutdownServer() throws Exception {
		backupSystem.shutdownServer() ;
	}

	public boolean isDescriptorForAgent(Agent selectedAgent) {
		// Returns true when URIUtils.anyIpAddressMatch reports no match between the agent's IP
		// address and the stored server address, and false when it reports one.
		return ! URIUtils.anyIpAddressMatch(selectedAgent.getIpAddress(), serverAddress);
	}


	public void haltJob(long seqId) throws PlasticineException {
		backupSystem.haltJob(seqId) ;
	}

	
	public void runJobNow(Job job) throws PlasticineException {
		backupSystem.runJobNow(job) ;
	}

	public ServerDetails getServerDetails() {
		return backupSystem.getServerDetails() ;
	}

	/**
	 * Each topic removal has its own catch, so a FactoryException from one is logged while the
	 * other removal and the overview close still run.
	 */
	public void close() throws RemoteException, FactoryException {
		removeAllObservers() ;
		try {
			messagingService.removeListener("JobChange", systemStatusChangeListener);
		} catch (FactoryException e) {
			log.error("Error disconnecting from job change topic",e);
		}
		try {
			messagingService.removeListener("StatusChange", systemStatusChangeListener);
		} catch (FactoryException e) {
			log.error("Error disconnecting from system status change topic",e);
		}		
		// Goes through the synchronized getter, so an overview model is created here if none
		// exists yet, and is then closed.
		getOverviewModel().close() ;
	}

	public void addJobToSystem(Job job) throws PlasticineException {
		backupSystem.addJobToSystem(job) ;
	}

	public void deleteJobs(List<Job> selectedJobs) throws PlasticineException {
		backupSystem.deleteJobs(selectedJobs) ;
	}

	public Collection<Agent> getAgents() throws PlasticineException {
		return backupSystem.getAgents() ;
	}
	
	public Collection<DeviceDescriptor> getServerControlledDescriptors() throws PlasticineException {
		return backupSystem.getServerControlledDescriptors() ;
	}

	public AuditLog getAuditLog() {
		return backupSystem.getAuditLog() ;
	}

	public EventRunner getEventRunner() throws PlasticineException {
		return backupSystem.getEventRunner() ;
	}
	
	public Collection<Job> getJobs() throws PlasticineException {
		return backupSystem.getJobs() ;
	}
	
	/**
	 * Synchronized so that concurrent callers share one instance; the model subscribes to the
	 * messaging topics in its own constructor.
	 */
	public synchronized OverviewModel getOverviewModel() {
		if (overviewModel == null ) {
			overviewModel = new ClientProxyOverviewModel(this) ;
		}
		return overviewModel ;
	}


	public SchedulerManager getScheduler() throws PlasticineException {
		return backupSystem.getScheduler() ;
	}

	public void replaceJobinSystem(Job job, Job composite) throws JobException {
		backupSystem.replaceJobinSystem(job, composite) ;
	}

	public JobEditingModel getJobEditingModel() {
		if ( editingModel == null ) {
			editingModel = new SimpleJobEditingModel(this) ;
		}
		return editingModel ;
	}
	
	/*
	 * Checks that the message is an ObjectMessage, logging a warning if not
	 */
	private boolean isObjectMessage(Message message) {
		// Only an ObjectMessage carries the serializable payload that gets forwarded.
		boolean isObjMsg = message instanceof ObjectMessage ;
		if ( ! isObjMsg) {
			log.warn("Received non ObjectMessage, of type " + message.getClass()) ;
			log.warn("Message toString() is : " + message);			
		}
		return isObjMsg ;
	}

	/**
	 * Unlike getOverviewModel, this returns the back end's own model on every call;
	 * ClientProxyOverviewModel uses it to refresh its cache.
	 */
	public OverviewModel getServerOverviewModel() throws RemoteException {
		return backupSystem.getOverviewModel() ;
	}

	public void saveAgent(Agent agent, boolean addToSystem) throws PlasticineException  {
		backupSystem.saveAgent(agent, addToSystem) ;
	}

	public JobLog getLog(String key) {
		return backupSystem.getLog(key) ;
	}

	public List<LogEntryIdentifier> getLogList() {
		return backupSystem.getLogList() ;
	}

	public void keepLogs(int numberToKeep) {
		backupSystem.keepLogs(numberToKeep) ;
	}

	/**
	 * Add a log to the back end.  Not implemented in client....
	 */
	public LogEntryIdentifier addLog(JobLog log) {
		// Every call fails with a RuntimeException, because logs are added only on the back end
		// side.
		throw new RuntimeException("You cannot call this method from the client") ;
	}


	/*-------------------------------------------------------------------------*
	 *
	 *						Configuration Management
	 *
	 *-------------------------------------------------------------------------*/
	public Configuration getConfiguration() {
		return backupSystem.getConfiguration() ;
	}
	
	public void saveConfiguration(Configuration configuration) {
		backupSystem.saveConfiguration(configuration) ;
	}

	public List<NamedRule> getNamedRules() {
		return backupSystem.getNamedRules() ;
	}
	
	public void replaceRules(List<NamedRule> namedRules,
			Map ruleReplacementMap) {
		backupSystem.replaceRules(namedRules, ruleReplacementMap) ;
	}

	public Collection<String> getRuleUsages(NamedRule namedRule) {
		return backupSystem.getRuleUsages(namedRule) ;
	}


	/**
	 * Sets the server address, stored as its resolved IP address.
	 * @param serverAddress
	 * @throws UnknownHostException 
	 */
	public void setServerAddress(String serverAddress) throws UnknownHostException {
		// A host name is looked up, while IP text is taken as given. If resolution fails, the
		// UnknownHostException propagates and the stored address stays unchanged.
		InetAddress address = InetAddress.getByName(serverAddress);
		this.serverAddress = address.getHostAddress();
	}


	public String getServerAddress() {
		return serverAddress;
	}
}
