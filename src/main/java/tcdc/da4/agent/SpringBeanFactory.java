package tcdc.da4.agent;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.config.PropertyPlaceholderConfigurer;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import tcdc.da4.factory.ObjectFactory;

/**
 * Contains methods for retrieving bean factories for agents
 */
public class SpringBeanFactory {
	private static final Logger log = Logger.getLogger(SpringBeanFactory.class);

	public static final String AGENT_BOOTSTRAP_CONTEXT_NAME = "agent.bootstrap.context";

	/**
	 * Holds only the most recently created agent messaging context. Each call replaces it.
	 */
	private static ConfigurableApplicationContext messagingFactory;

	/**
	 * Retrieve the server bean factory
	 * 
	 * @param parent
	 *            the parent factory, can be null
	 * @param properties
	 *            the configuration properties
	 * @return the newly-created factory
	 */
	public static ConfigurableApplicationContext getServerBeanFactory(ApplicationContext parent, Properties properties) {
		// Created with refresh disabled so the placeholder configurer can be added first. This
		// method never refreshes, so the caller must call refresh().
		ConfigurableApplicationContext factory = new ClassPathXmlApplicationContext(new String[] { "/server/serverContext.xml" }, false, parent);
		postProcessFactory(properties, factory);
		ObjectFactory.getInstance().setBeanFactory((BeanFactory) factory);
		return factory;
	}

	/**
	 * Get the server messaging factory
	 * 
	 * @return the server messaging factory
	 */
	public static ConfigurableApplicationContext getServerMessagingFactory() {
		return new ClassPathXmlApplicationContext("/server/messagingContext.xml");
	}

	/**
	 * Retrieve the agent configuration bootstrap. 
	 * 
	 * This collects data required to connect to the server to instantiate the real bootstrap
	 * 
	 * @param serverAddress
	 *            the address of the server
	 * @return the properties containing the connection to the server
	 */
	public static Properties getAgentConnectionConfiguration(String serverAddress) {
		if (serverAddress == null)
			throw new RuntimeException("Cannot request server configuration for a null server address");
		
		Properties props = new Properties();
		props.setProperty("server.name", serverAddress);
		return props;
	}

	/**
	 * Retrieve the GUI configuration
	 * 
	 * @param serverAddress
	 *            the address of the server
	 * @return the properties with the configuration data
	 */
	public static Properties getGUIConnectionConfiguration(String serverAddress) {
		if (serverAddress == null)
			throw new RuntimeException("Cannot request server configuration for a null server address");

		Properties props = new Properties();
		props.setProperty("server.name", serverAddress);
		props.setProperty("activemq.broker", "reliable:tcp://" + serverAddress + ":61616");
		return props;
	}

	/**
	 * Retrieve the agent bootstrap factory.
	 * 
	 * This will contain the real configuration of the agent
	 * 
	 * @param parent
	 *            the messaging parent factory
	 * @param serverConfiguration
	 *            the pre-initialized configuration properties
	 * @return a new configuration factory
	 */
	public static ConfigurableApplicationContext getAgentBootstrapFactory(ApplicationContext parent, Properties serverConfiguration) {
		// either use the default agent or a specified bootstrap
		String agentBootContext = System.getProperty(AGENT_BOOTSTRAP_CONTEXT_NAME, "/agent/agentBootstrapContext.xml");
		// Refresh is deferred until the placeholder configurer is registered. Refreshing earlier
		// would leave ${...} placeholders unresolved.
		ConfigurableApplicationContext bootstrapFactory = new ClassPathXmlApplicationContext(new String[] { agentBootContext }, false, parent);
		postProcessFactory(serverConfiguration, bootstrapFactory);
		bootstrapFactory.refresh();
		return bootstrapFactory;
	}

	/**
	 * Create the messaging system that the agent will answer requests with
	 * 
	 * @param parent
	 *            the parent of the factory
	 * @return the new factory
	 */
	public static ConfigurableApplicationContext getAgentMessagingFactory(ApplicationContext parent) {
		String[] contexts = { "/agent/messagingBootstrapContext.xml"};
		
		// This constructor refreshes at once and the configurer is added afterwards. The refresh()
		// below therefore runs a second time to apply the properties.
		messagingFactory = new ClassPathXmlApplicationContext(contexts, parent);
		
		// setup messaging to specific servers if properties are set
		Properties configuration = new Properties();

		InputStream resource = SpringBeanFactory.class.getResourceAsStream("/messaging.properties");
		boolean configured = false;
		if (resource != null) {
			try {
				configuration.load(resource);
				// The file counts only if it defines agent.protocol. Otherwise the default
				// protocol is added and any other loaded keys are kept.
				configured = configuration.containsKey("agent.protocol");
			} catch (IOException e) {
				log.warn("Unable to load the messaging properties, reverting to defaults", e);
			} finally {
				try {
					resource.close();
				} catch (IOException e) {
					log.warn("Unable to close the messaging properties", e);
				}
			}
		}
		
		if (!configured)
			setDefaults(configuration);
		
		postProcessFactory(configuration, messagingFactory);

		messagingFactory.refresh();

		return messagingFactory;
	}

	private static void setDefaults(Properties configuration) {
		configuration.setProperty("agent.protocol", "zeroconf:_planb.");
	}


	/**
	 * Retrieve the real agent initialization factory
	 * 
	 * @param parentServices
	 *            the parent services used (things like jms, rmi agent, etc)
	 * @param agentConfiguration
	 *            the previously-initialized configuration
	 * @return the new agent factory
	 */
	public static ConfigurableApplicationContext getAgentFactory(ApplicationContext parentServices, Properties agentConfiguration) {
		ConfigurableApplicationContext agentFactory = new ClassPathXmlApplicationContext(new String[] { "/agent/agentContext.xml" }, false, parentServices);
		postProcessFactory(agentConfiguration, agentFactory);
		// Registered with ObjectFactory before refresh, so it is already the global bean factory
		// while its beans are being created.
		ObjectFactory.getInstance().setBeanFactory((BeanFactory) agentFactory);
		agentFactory.refresh();
		return agentFactory;
	}

	/**
	 * Post-process the properties placer in the factory with the properties
	 * values
	 * 
	 * @param config
	 *            the configuration to supply
	 * @param factory
	 *            the factory to supply configuration to
	 */
	protected static void postProcessFactory(Properties config, ConfigurableApplicationContext factory) {
		// Each call adds a new configurer. The context resolves placeholders from these properties
		// on its next refresh.
		PropertyPlaceholderConfigurer configurer = new PropertyPlaceholderConfigurer();
		configurer.setProperties(config);
		factory.addBeanFactoryPostProcessor(configurer);
	}

}
