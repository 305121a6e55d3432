/*
 * Keeps this host's device descriptors in step with the server's record of its agent. They are
 * loaded once in initialize and reloaded whenever a JMS object message arrives that targets this
 * host. onMessage unwraps object messages and hands them to onObjectMessage. That method first
 * applies a server configuration change (context 1003) to the local agent's CIFS properties. If
 * the AgentHostName property then matches this host, it refreshes the user descriptors and
 * re-registers the server controller descriptors with the shared device factory. Direct adding or
 * removing of descriptors is refused.
 */
package tcdc.da4.factory.agent;

import java.net.UnknownHostException;
import java.util.Collection;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;

import org.apache.log4j.Logger;

import tcdc.common.beans.descriptor.DeviceDescriptor;
import tcdc.common.factory.DescriptorEditingException;
import tcdc.common.factory.DescriptorFactoryImpl;
import tcdc.common.factory.DescriptorNotFoundException;
import tcdc.common.factory.DeviceFactory;
import tcdc.common.factory.FactoryException;
import tcdc.common.factory.FactoryFactory;
import tcdc.common.util.Resolver;
import tcdc.da4.PlasticineException;
import tcdc.da4.event.ServerStateChange;
import tcdc.da4.server.Configuration;
import tcdc.da4.server.ejb.agent.Agent;
import tcdc.da4.server.ejb.agent.AgentException;
import tcdc.da4.server.interfaces.AgentServices;

public class AgentDescriptorFactory extends DescriptorFactoryImpl implements MessageListener {

	/**
	 * Source of the Agent for this host; when it is null, getLocalAgent throws, so initialize and
	 * every message that needs the agent fail with FactoryException.
	 */
	private AgentServices services;
	
	/**
	 * No lookup happens here; descriptors are only loaded when initialize is called.
	 */
	public AgentDescriptorFactory(AgentServices services) throws FactoryException {
		this.services = services;
	}
	
	/**
	 * Messages that are not ObjectMessages are ignored. A JMSException from processing is logged
	 * here rather than rethrown to the messaging provider.
	 */
	public void onMessage(Message msg) {
		if (msg instanceof ObjectMessage) {
			ObjectMessage objMessage = (ObjectMessage) msg;
			try {
				onObjectMessage(objMessage);
			} catch (JMSException jmse) {
				log.error("Error processing message " + msg,  jmse);
			}
		}
	}
	
	void onObjectMessage(ObjectMessage objMessage) throws JMSException {
		
		Object payload = objMessage.getObject();
		try {
			// The state-change check and the host check are independent, so one message can
			// trigger both, and the agent is then fetched twice.
			if (payload instanceof ServerStateChange) {
				Agent localAgent = getLocalAgent();
				ServerStateChange change = (ServerStateChange) payload;	
				// Only context 1003 is acted on, and its data is cast to Configuration; every
				// other context is ignored.
				switch(change.getContext()) {
					// server configuration changed
					case 1003:
						Configuration newConfig = (Configuration) change.getData();
						localAgent.setCIFSProperties(newConfig.getWINSServer());
						break;		
					default:
						break;
				}
			}
			// The refresh runs for any payload once AgentHostName is "ALL", this host's canonical
			// name or its IP address.
			if (isForThisHost(objMessage)) {
				Agent localAgent = getLocalAgent();
				log.info("User descriptors have changed on the server - updating local copy");
				setUserDescriptors(localAgent.getUserDeviceDescriptors());
				replaceServerSuppliedDescriptors(localAgent.getAllServerControllerDescriptors());
			}
		} catch (FactoryException e) {
			log.error("Unable to set agent descriptors", e);
			// The FactoryException's message becomes the JMSException's error code, and onMessage
			// logs it.
			throw new JMSException("Unable to set agent descriptors", e.getMessage());
		}
	}
	
	/**
	 * Goes through FactoryFactory's device factory, so the new server descriptors replace the old
	 * ones there rather than in this object.
	 */
	private void replaceServerSuppliedDescriptors(Collection descriptors) {
		log.info("Replacing server controller descriptors");
		DeviceFactory deviceFactory = FactoryFactory.getDeviceFactory();
		deviceFactory.reRegisterServerDescriptors(descriptors);
	}
	
	boolean isForThisHost(ObjectMessage objMessage) {
		try {
			String value = objMessage.getStringProperty("AgentHostName");
			if (value == null) {
				return false;
			}
			return "ALL".equals(value) ||
					value.equals(Resolver.getCanonicalForLocalhost()) || 
					value.equals(Resolver.getLocalHost().getHostAddress());
		
		} catch(UnknownHostException uhe) {
			log.error("Unable to construct our host name", uhe);
		} catch (JMSException jmse) {
			log.error("Unable to extract property AgentHostName  from message", jmse);
		}
		return false;
	}

	/**
	 * Must run before the factory's descriptors are used; any failure arrives wrapped as a
	 * FactoryException.
	 */
	public void initialize() throws FactoryException {
		loadEveryDescriptor();
	}
	
	public void uninitialize() throws FactoryException {
		super.uninitialize();
	}
	
	/**
	 * Any exception, including a failed agent lookup or creation, is wrapped with this message.
	 * initialize discards the returned collection.
	 */
	private Collection loadEveryDescriptor() throws FactoryException {
		try {
			super.setUserDescriptors(getLocalAgent().getUserDeviceDescriptors());
			log.debug("Loaded " + getUserDescriptors() + " descriptors using " + getLocalAgent());
			return getUserDescriptors();
		} catch (Exception e) {
			throw new FactoryException("Unable to load the descriptors for the server", e);
		}
	}
	
	/**
	 * Looks the agent up by local IP first. A PlasticineException is taken to mean no agent exists
	 * yet, so one is created from the host name and address. An UnknownHostException on the first
	 * lookup is wrapped without attempting creation.
	 */
	private Agent getLocalAgent() throws FactoryException {
		if (services != null) {
			try {
				return services.findByIPAddress(Resolver.getLocalHost().getHostAddress());
			} catch (PlasticineException e) {
				try {
					return services.createAgent(Resolver.getLocalHost().getHostName(), Resolver.getLocalHost().getHostAddress());
				} catch (AgentException e1) {
					throw new FactoryException("Unable to create a new agent when it was found that one didnt exist on the server", e1);
				} catch (UnknownHostException e1) {
					throw new FactoryException("Unable to create a new agent when it was found that one didnt exist on the server", e1);
				}
			} catch (UnknownHostException e) {
				throw new FactoryException(e);
			}
		}
		throw new FactoryException("Unable to return Agent for localhost, no service locator or services are setup");
	}

	
	/**
	 * Editing is refused here; the message says it must go through the agent instead.
	 */
	public void removeUserDescriptor(DeviceDescriptor descriptor)
			throws DescriptorNotFoundException {
		throw new DescriptorNotFoundException("Perform all descriptor editing through the IAgent");
	}

	public void addUserDescriptor(DeviceDescriptor descriptor)
			throws DescriptorEditingException {
		throw new DescriptorEditingException("Perform all descriptor editing through the IAgent");
	}

	private static final Logger log = Logger.getLogger(AgentDescriptorFactory.class);
}
