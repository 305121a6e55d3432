/*
 * Serves agent and job lookups, and agent saves and removals, against the prevalent system held by
 * the Prevayler instance, which must be a ServersideBackupSystem. Reads run JXPath queries over
 * that system's agents and jobs, with the search value bound as a variable. Writes follow one
 * fixed order: execute a Prevayler transaction, take a snapshot at once, then send a
 * "StatusChange" message carrying the shared agentChanged event through the message sender.
 */
package tcdc.da4.server.ejb.services;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

import org.apache.commons.jxpath.JXPathContext;
import org.apache.commons.jxpath.JXPathException;
import org.prevayler.Prevayler;
import org.prevayler.Transaction;

import tcdc.common.exception.FindException;
import tcdc.common.util.Resolver;
import tcdc.da4.PlasticineException;
import tcdc.da4.beans.job.Job;
import tcdc.da4.beans.scheduling.jms.IMessageSender;
import tcdc.da4.event.ServerStateChange;
import tcdc.da4.server.ejb.agent.Agent;
import tcdc.da4.server.ejb.agent.AgentException;
import tcdc.da4.server.ejb.transactions.RemoveAgentTransaction;
import tcdc.da4.server.ejb.transactions.UpdateAgentTransaction;
import tcdc.da4.server.interfaces.AgentServices;

public class AgentServicesImpl implements AgentServices {
	/**
	 * Built once and sent with every change notification, so all observers receive the same event
	 * instance.
	 */
	private ServerStateChange agentChanged = new ServerStateChange(1002);

	private IMessageSender messenger;
	
	private Prevayler  prevayler;

	public AgentServicesImpl(Prevayler prevayler, IMessageSender messageSender) {
		this.prevayler = prevayler;
		this.messenger = messageSender;
	}
	

	/**
	 * Fails fast with the actual class name if the prevalent system is not a
	 * ServersideBackupSystem, instead of failing later with a ClassCastException.
	 */
	private ServersideBackupSystem getBackupServer() {
		Object system = prevayler.prevalentSystem();
		if (!(system instanceof ServersideBackupSystem)) {
			throw new RuntimeException("Failed to get server, expected a ServersideBackupSystem, but was a " + system.getClass());
		}
		return (ServersideBackupSystem) system;
	}

	/**
	 * getValue returns the first job whose jobName matches; no JXPathException is caught here,
	 * unlike findAgent.
	 */
	public Job findJobByName(String jobName) throws FindException {
		JXPathContext context = JXPathContext.newContext(getBackupServer());
		context.getVariables().declareVariable("jobName", jobName);
		return (Job) context.getValue("jobs[jobName=$jobName]");
	}

	/**
	 * Tries three keys in order: the given string, then the resolved host name, then the resolved
	 * host address. For example, "backup01" may miss as stored text but match an agent stored
	 * under its resolved address.
	 */
	public Agent findByIPAddress(String ipAddress) throws PlasticineException {
		Agent value = findAgent(ipAddress);

		try {
			// check for ip address matching
			InetAddress address = Resolver.resolve(ipAddress);

			// Resolver.resolve runs even when the first lookup already found an agent, so an
			// unresolvable address ends in PlasticineException in that case too.
			if (value == null) {
				value = findAgent(address.getHostName());
				if (value == null) {
					value = findAgent(address.getHostAddress());
				}
			}

			if (value == null) {
				throw new PlasticineException("Unable to find the agent with address " + ipAddress + ", tried address " + address.getHostAddress() + " and name " + address.getCanonicalHostName());
			}

		} catch (UnknownHostException e) {
			throw new PlasticineException("Unable to find agent for address " + ipAddress + ". A lookup by this name returned nothing, and I was unable to " + "resolve that name to an IP Address", e);
		}
		return value;
	}

	/**
	 * Returns null when JXPath throws because no agent matches; that null is what drives the
	 * fallbacks in findByIPAddress.
	 */
	private Agent findAgent(String ipAddress) {
		try {
			JXPathContext context = JXPathContext.newContext(getBackupServer());
			context.getVariables().declareVariable("ipAddress", ipAddress);
			return (Agent) context.getValue("agents[ipAddress=$ipAddress]");
		} catch (JXPathException jpe) {
			return null;
		}
	}

	/**
	 * Observers are notified only after the snapshot succeeds; if the snapshot fails, the
	 * transaction has already been applied in memory but no notification is sent.
	 */
	public synchronized void saveAgentValues(Agent agentValue) throws AgentException {
		executeAndSnapshot(new UpdateAgentTransaction(agentValue));
		notifyObservers();
	}
	

	/**
	 * The snapshot is taken after every single transaction, so the on-disk state matches memory
	 * after each successful call.
	 */
	private void executeAndSnapshot(Transaction transaction) throws AgentException {
		prevayler.execute(transaction);
		try {
			prevayler.takeSnapshot();
		} catch (IOException e) {
			throw new AgentException("Unable to take the snapshot", e);
		}
	}

	public Collection<Agent> findAll() throws FindException, PlasticineException {
		// The wrapper is a read-only view of the live agents collection, so later changes show
		// through it.
		return Collections.unmodifiableCollection(getBackupServer().getAgents());
	}

	/**
	 * Several agents can share a name, so every match is collected; no match gives an empty
	 * collection.
	 */
	public Collection<Agent> findByName(String agentName) {
		JXPathContext context = JXPathContext.newContext(getBackupServer());
		context.getVariables().declareVariable("agentName", agentName);
		Iterator iterate = context
			.iterate("agents[name=$agentName]");
		return convertToCollection(iterate);
	}

	/**
	 * Copies the JXPath iterator into a new list so the result does not depend on the query
	 * context.
	 */
	private Collection convertToCollection(Iterator iterator) {
		Collection results = new ArrayList();
		while (iterator.hasNext()) {
			results.add(iterator.next());
		}
		return results;
	}

	/**
	 * Going through saveAgentValues means a new agent also gets persisted, snapshotted and
	 * announced.
	 */
	public Agent createAgent(String name, String ipAddress) throws AgentException {
		Agent agent = new Agent(name, ipAddress);
		saveAgentValues(agent);
		return agent;
	}

	private void notifyObservers()  {
		messenger.notifyObservers("StatusChange", agentChanged);
	}


	/**
	 * Same execute, snapshot and notify order as saveAgentValues, but this method does not take
	 * the instance lock.
	 */
	public void removeAgent(Agent agent) throws AgentException {
		executeAndSnapshot(new RemoveAgentTransaction(agent));
		notifyObservers();
	}

}
