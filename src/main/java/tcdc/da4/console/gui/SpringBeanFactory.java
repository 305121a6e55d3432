package tcdc.da4.console.gui;

import java.util.Properties;

import org.activemq.ActiveMQConnectionFactory;
import org.springframework.beans.factory.config.PropertyPlaceholderConfigurer;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import tcdc.common.factory.FactoryException;
import tcdc.da4.console.ObjectFactory;

/**
 * This class extends the regular spring bean factory to allow a specific
 * version to be created for the Admin console
 */
public class SpringBeanFactory extends tcdc.da4.agent.SpringBeanFactory
{
	/**
	 * Gets the agent that is responsible for knowing about messaging. Bit strange that this
	 * is called gui, but it is in effect the agent - it's just that the rest
	 * of the objects are not spawned since this is actually the GUI agent
	 *
	 * @param configuration The server configuration
	 * @return ConfigurableApplicationContext The servers and handlers
	 */
	public static ConfigurableApplicationContext getGUIBeanFactory(Properties configuration) throws FactoryException {
		/*
		 * First off, we need messing. Get that first
		 */
		ConfigurableApplicationContext messaging = getAgentMessagingFactory(null);
		
		/*
		 * Now set the URL for the activeMQ server
		 */
		ActiveMQConnectionFactory broker = (ActiveMQConnectionFactory) messaging.getBean("connectionFactory");
		// If the configuration has no activemq.broker entry, a broker on localhost port 61616 is
		// used.
		String brokerURL = configuration.getProperty("activemq.broker");
		if (brokerURL == null)
		{
			brokerURL = "reliable:tcp://localhost:61616";
		}
		
		// The broker URL must be set before the bootstrap and GUI contexts are built on top of the
		// messaging context.
		broker.setBrokerURL(brokerURL);

		/*
		 * The server bootstrap will be interrupted at the point where the real
		 * contexts are specified
		 */
		ApplicationContext bootstrap = getGUIServicesBeanFactory(messaging, configuration);
		
		// The context is created without refreshing so the placeholder configurer can be added
		// first. A configurer added after refresh would not fill in the placeholders in
		// guiContext.xml.
		ConfigurableApplicationContext factory = new ClassPathXmlApplicationContext(
			new String[] { "/agent/guiContext.xml" }, false, bootstrap);
		
		/*
		 * Delegate for post processing connection details
		 */
		PropertyPlaceholderConfigurer configurer = new PropertyPlaceholderConfigurer();
		configurer.setProperties(configuration);
		factory.addBeanFactoryPostProcessor(configurer);

		// ObjectFactory gets the context before refresh, so beans built during refresh can already
		// reach it.
		ObjectFactory.getInstance().setBeanFactory(factory);

		/*
		 * We are now ready to be refreshed.  Do that now
		 */
		factory.refresh();

		return factory;
	}
	
	/**
	 * This just gets the front-end associated things
	 *
	 * @param parent The parent context
	 * @param serverConfiguration The configuration
	 * @return ConfigurableApplicationContext The bootstrap context
	 */
	private static ConfigurableApplicationContext getGUIServicesBeanFactory(ApplicationContext parent, Properties serverConfiguration)
	{
		// Not refreshed yet, so postProcessFactory can add its processing before beans are
		// created.
		ConfigurableApplicationContext bootstrapFactory = new ClassPathXmlApplicationContext(
			new String[] { "/agent/agentBootstrapContext.xml" }, false, parent);

		postProcessFactory(serverConfiguration, bootstrapFactory);

		bootstrapFactory.refresh();

		return bootstrapFactory;		
	}

}
