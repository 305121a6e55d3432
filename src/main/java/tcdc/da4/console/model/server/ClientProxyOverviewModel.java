/*
 * Keeps a client-side cache of the server's overview. It holds the back end's overview model,
 * fetched through the proxy server, plus its own list of jobs sorted by next execution time. It
 * subscribes to the JobChange and StatusChange topics. When a message carries an AbstractEvent, it
 * refetches the model, re-sorts the jobs and then notifies its observers with that event. Counts,
 * statistics and scheduler state are read from the cached model, while queued jobs come from the
 * local sorted list.
 */
package tcdc.da4.console.model.server;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;

import org.apache.log4j.Logger;

import tcdc.common.factory.FactoryException;
import tcdc.da4.beans.job.Job;
import tcdc.da4.beans.job.statistics.RuntimeJobStatistics;
import tcdc.da4.beans.scheduling.SchedulingException;
import tcdc.da4.console.ObjectFactory;
import tcdc.da4.console.gui.SWTSubject;
import tcdc.da4.event.AbstractEvent;
import tcdc.da4.server.interfaces.OverviewModel;

/**
 * This is an overview model that is client side - that is, it caches
 * the current overview from the server, and also listens for system status
 * change notifications, and on receipt it updates the overview again, and
 * notifies the client
 * 
 */
public class ClientProxyOverviewModel extends SWTSubject implements OverviewModel, MessageListener {

	private static final Logger log = Logger.getLogger(ClientProxyOverviewModel.class);
		
	private ClientProxyBackupServer server ;
	private OverviewModel delegateModel ;
	/**
	 * Replaced as a whole by sortQueuedJobs and never changed in place; it is volatile so readers
	 * on other threads see the newest list.
	 */
	private volatile List<Job> queuedJobs;
	private NextExecutionTimeComparator executionTimeComparator;
	
	/**
	 * Fetches the model before subscribing. A RemoteException during that fetch surfaces as a
	 * RuntimeException, and no subscription happens.
	 */
	public ClientProxyOverviewModel(ClientProxyBackupServer server) {
		this.server = server ;
		updateDelegateModel() ;
		try {
			// Subscription failures are only logged, leaving a model that holds its first snapshot
			// but receives no updates.
			ObjectFactory.getInstance().getMessagingService().attachListener("JobChange", this) ;
			ObjectFactory.getInstance().getMessagingService().attachListener("StatusChange", this) ;
		} catch (Exception e) {
			log.error("Error adding self as a server status listener",e);
		}
	}

	public void close() throws FactoryException {
		removeAllObservers();
		ObjectFactory.getInstance().getMessagingService().removeListener("StatusChange", this) ;
		ObjectFactory.getInstance().getMessagingService().removeListener("JobChange", this) ;
	}
	
	
	
	private void updateDelegateModel() {
		try {
			delegateModel = server.getServerOverviewModel() ;
			sortQueuedJobs();
		} catch (RemoteException e) {
			throw new RuntimeException("Unable to get a new overview model from the server",e) ;
		} 
	}


	private void sortQueuedJobs() {
		try {
			// Copies the server's jobs so that sorting does not touch the returned collection.
			List<Job> sortedJobs = new ArrayList<Job>(server.getJobs());
			executionTimeComparator = new NextExecutionTimeComparator();
			// Jobs without a next occurrence compare as Long.MAX_VALUE and sort last; for example,
			// next runs at 2000 ms, none and 1000 ms come out as 1000, 2000, none.
			Collections.sort(sortedJobs, executionTimeComparator);
			queuedJobs = sortedJobs;
		} catch (Exception e) {
			log.error("Error deriving jobs that are queued", e);
		}
	}



	public void onMessage(Message message) {
		if ( message instanceof ObjectMessage ) {
			ObjectMessage objMessage = (ObjectMessage) message ;
			try {
				Serializable object = objMessage.getObject();
				if (object instanceof AbstractEvent) {
					// If we get an abstract event, that means there is some sort of state change
					// in the server - reload the overview model, and notify our listeners
					AbstractEvent event = (AbstractEvent) object ;
					// The cache is refreshed before observers are told, so they read the new
					// counts and job list while handling the event.
					updateDelegateModel() ;
					doNotify(this, event);	
				}
			} catch (JMSException e) {
				log.warn("Error getting object from message",e) ;
			} 
		} else {
			log.warn("Received message of type " + message.getClass()) ;
			log.warn("Message toString() is : " + message);
		}
	}
	
	public int getNumberOfJobsInSystem() {
		return delegateModel.getNumberOfJobsInSystem() ;
	}

	public int getNumberOfUnreadErrors() {
		return delegateModel.getNumberOfUnreadErrors() ;
	}

	public int getNumberOfUnreadWarnings() {
		return delegateModel.getNumberOfUnreadWarnings() ;
	}

	/**
	 * Returns the cached sorted list itself, not a copy.
	 */
	public Collection getQueuedJobs() throws SchedulingException {
		return queuedJobs;
	}

	public Map<String,RuntimeJobStatistics> getRuntimeStatisticsForRunningJobs() {
		return delegateModel.getRuntimeStatisticsForRunningJobs() ;
	}


	public boolean isSchedulerRunning() {
		return delegateModel.isSchedulerRunning() ;
	}

}
