/*
 * Boots the backup server. start runs an environment check and marks the application as a server.
 * initialize then builds the messaging and server Spring contexts, brings up the local agent,
 * device factory and JMS request handler, fetches the "server" bean, and registers the job
 * scheduler. Last, it instantiates the RMI beans and attaches the JMS log appender. stop, which a
 * shutdown hook also runs, undoes this in order: JMX, appender, messaging beans, then server
 * beans. It also provides directory names as a FactoryInformationProvider.
 */
package tcdc.da4.server;

import java.io.File;
import java.util.Properties;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.springframework.context.ConfigurableApplicationContext;

import tcdc.common.factory.FactoryFactory;
import tcdc.common.factory.FactoryInformationProvider;
import tcdc.common.factory.InformationProviderFactory;
import tcdc.common.factory.RequestHandlerFactory;
import tcdc.common.util.EnvironmentSanityCheck;
import tcdc.da4.agent.AgentSetup;
import tcdc.da4.agent.SpringBeanFactory;
import tcdc.da4.application.Application;
import tcdc.da4.application.PlasticineInitializer;
import tcdc.da4.beans.job.JobScheduler;
import tcdc.da4.beans.scheduling.SchedulerManager;
import tcdc.da4.server.interfaces.BackupSystem;
import tcdc.da4.server.interfaces.MessagingService;
import tcdc.da4.server.jms.JMSAppender;
import tcdc.da4.server.jmx.JMXHelper;
import tcdc.da4.server.request.JMSRequestHandler;

public class SpringServerInitializer extends PlasticineInitializer
implements FactoryInformationProvider
{
	private static final Logger log = Logger
			.getLogger(SpringServerInitializer.class);

	/**
	 * Set by getServerBean during initialize; null before that.
	 */
	private BackupSystem server;
	private ConfigurableApplicationContext serverBeanFactory;
	private ConfigurableApplicationContext serverMessagingFactory;
	private JMSAppender jmsAppender;
	
	ConfigurableApplicationContext getServerBeanFactory() {
		return serverBeanFactory;
	}
	
	public static void main(String[] args) {
		new SpringServerInitializer().start();
	}
	
	/**
	 * Exceptions from the check, the setup or the context creation are only logged. Failures in
	 * the later steps of initialize end the JVM instead.
	 */
	public void start() {
		try {
			new EnvironmentSanityCheck().performTest();
			Application.setupAsServer();
			initialize();
		} catch (Exception e) {
			log.error("Error starting backup server", e);
		}
	}
	
	/**
	 * Each field is nulled after release, so a repeated call skips parts already released, for
	 * example shutdown followed by the shutdown hook. JMXHelper.stop still runs on every call.
	 */
	public void stop() {
		JMXHelper.stop();
		
		//the jms logger goes with the broker: take it off the logger it was added to, and close it
		if (jmsAppender != null) {
			Logger.getLogger("tcdc").removeAppender(jmsAppender);
			jmsAppender.close();
			jmsAppender = null;
		}
		
		//shutdown messaging
		if (serverMessagingFactory != null) {		
			// Destroys the context's singleton beans rather than closing the context itself.
			serverMessagingFactory.getBeanFactory().destroySingletons();
			serverMessagingFactory = null;
		}
		
		//shutdown server beans
		if (serverBeanFactory != null) {
			serverBeanFactory.getBeanFactory().destroySingletons();
			serverBeanFactory = null;
		}
	}
	
	public BackupSystem getServer() {
		return server;
	}

	/**
	 * Context creation comes first because every later step fetches beans from serverBeanFactory.
	 * An exception there propagates to the caller. A Throwable from any later step prints its
	 * stack trace and exits with status -1.
	 */
	public synchronized void initialize() throws Exception {
		super.initialize();
		
		// A new hook is added on each call, so stop also runs at JVM exit after a partial start.
		Runtime.getRuntime().addShutdownHook(new StopFactoryHook());
		log.info("Bringing up Backup Server ...");
		log
				.debug("Temporary directory is: "
						+ InformationProviderFactory.getInstance()
								.getFactoryInformationProvider()
								.getTemporaryDirectoryName());

		setupServerBeanFactory();
		try {
			setupFactories();
			getServerBean();
			registerJobScheduler();
			ensureRemoteObjectsAreRegistered();
			log.info("Server is now up!");
		} catch (Throwable t) {
			t.printStackTrace();
			System.exit(-1);
		}
	}

	public synchronized void shutdown() {
		stop();
		super.shutdown();
	}

	private BackupSystem getServerBean() {
		server = (BackupSystem) serverBeanFactory.getBean("server");
		return server;
	}

	private void setupServerBeanFactory() {
		Properties serverProperties = getServerProperties();
		
		serverMessagingFactory = SpringBeanFactory.getServerMessagingFactory();
		
		// The messaging context is built first because it is passed into the server context.
		serverBeanFactory = SpringBeanFactory
				.getServerBeanFactory(serverMessagingFactory, serverProperties);
		// FactoryFactory is configured with the context before refresh, so later FactoryFactory
		// calls, such as getDeviceFactory in setupFactories, use it.
		FactoryFactory.configure(serverBeanFactory);
		serverBeanFactory.refresh();
	}

	private void ensureRemoteObjectsAreRegistered() {
		// bring up all servers
		serverBeanFactory.getBean("server-rmi");
		// These getBean calls run only to create the beans; their return values are discarded.
		serverBeanFactory.getBean("agentservices-rmi");
		serverBeanFactory.getBean("agent-rmi");
		//jms bridge and logger
		JMSAppender appender = (JMSAppender)serverBeanFactory.getBean("jmslogger");
		Logger jmsLoggingRoot = Logger.getLogger("tcdc");
		// With a DEBUG threshold on the "tcdc" logger, events at DEBUG and above from loggers
		// under "tcdc" also reach JMS. The field is kept so that stop can detach the appender.
		appender.setThreshold(Level.DEBUG);
		jmsLoggingRoot.addAppender(appender);
		jmsAppender = appender;
	}

	/**
	 * The httpServer and agentResponder beans are created before agent setup runs.
	 */
	private void startAgentOnServer() {
		//need to bring these up first
		serverBeanFactory.getBean("httpServer");
		serverBeanFactory.getBean("agentResponder");
		getAgentSetup().setup();
	}
	
	private AgentSetup getAgentSetup() {
		return (AgentSetup) serverBeanFactory.getBean("agentSetup");
	}
	
	private Properties getServerProperties() {
		Properties props = new Properties();
		// set all the properties we need for the server
		props.setProperty("agent.http.port", "8089");
		return props;
	}

	protected void setupFactories() throws Exception {
		startAgentOnServer();
		// Called to create the device factory; the result is not kept.
		FactoryFactory.getDeviceFactory();
		// Uses the "messenger" bean, so it must come after the server context exists.
		RequestHandlerFactory.getInstance().setImplementation(
				new JMSRequestHandler(
						(MessagingService) serverBeanFactory
								.getBean("messenger")));
	}

	private void registerJobScheduler() {
		SchedulerManager scheduler = (SchedulerManager) serverBeanFactory
				.getBean("scheduler");
		JobScheduler jobScheduler = (JobScheduler) serverBeanFactory
				.getBean("jobscheduler");
		scheduler.registerScheduler(jobScheduler);
	}

	public String getPersistenceDirectory() {
		// For example, a user.home of /home/u gives /home/u/planb-settings.
		return getUserHomeDirectoryName() + File.separator + "planb-settings";
	}

	public String getTemporaryDirectoryName() {
		// Returns null when the temp.dir system property is not set.
		return System.getProperty("temp.dir");
	}

	public String getUserHomeDirectoryName() {
		return System.getProperty("user.home");
	}

	/**
	 * An inner class so it can call the enclosing stop. Errors are logged so that JVM shutdown
	 * continues.
	 */
	class StopFactoryHook extends Thread {
		public void run() {
			try {
				SpringServerInitializer.this.stop();
			} catch (Throwable t) {
				log.error("Error shutting down", t);
			}
		}
	}
}
