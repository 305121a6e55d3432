package tcdc.da4.agent;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Properties;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.PosixParser;
import org.apache.log4j.Logger;
import org.springframework.context.ConfigurableApplicationContext;

import tcdc.common.factory.FactoryFactory;
import tcdc.common.factory.RequestHandlerFactory;
import tcdc.common.util.EnvironmentSanityCheck;
import tcdc.common.util.Resolver;
import tcdc.da4.PlasticineException;
import tcdc.da4.application.Application;
import tcdc.da4.application.PlasticineInitializer;
import tcdc.da4.factory.MessageTimeoutException;
import tcdc.da4.factory.MessagingException;
import tcdc.da4.server.ejb.agent.Agent;
import tcdc.da4.server.interfaces.AgentServices;
import tcdc.da4.server.interfaces.MessagingService;
import tcdc.da4.server.request.JMSRequestHandler;
import tcdc.da4.util.Observer;
import tcdc.da4.util.Subject;

/**
 * Boots the agent. It discovers the server over messaging and builds the bootstrap and agent
 * contexts. It then blocks, and restarts the cycle whenever the messaging connection is lost.
 */
public class SpringAgentInitializer extends PlasticineInitializer implements Observer {
	private static final Logger log = Logger.getLogger(SpringAgentInitializer.class);
	private AgentServices services;

	private ConfigurableApplicationContext agentMessagingFactory; // encapsulates
																	// zeroconf
																	// and jms
																	// connection
	private ConfigurableApplicationContext agentBootstrapFactory; // obtains
																	// initial
																	// config
																	// from
																	// server,
																	// contains
																	// agent
																	// messaging
																	// service
	private ConfigurableApplicationContext agentFactory;

	/**
	 * Defaults that the command line replaces. serverAddress is also replaced by the server's
	 * hello reply. They are static so that main can set them before an instance exists.
	 */
	private static String serverAddress = "localhost";
	private static String rmiPort = "1099";
	private static String httpPort = "8080";
	/**
	 * Set after successful discovery and startup. Cleared by subjectNotification to end the wait
	 * loop.
	 */
	private volatile boolean messagingSystemOK;

	public static void main(String[] args) {
		parseCommandLine(args);

		try {
			new EnvironmentSanityCheck().performTest();
			Application.setupAsAgent();
			new SpringAgentInitializer().initialize();
		} catch (Exception e) {
			log.error("Error starting backup agent", e);
		}
	}

	/**
	 * Initialize the agent, do NOT return until the VM is being shutdown as the
	 * connection to the agent is through JMS only
	 */
	public synchronized void initialize() throws Exception {
		// Never returns normally. Each pass discovers the server, starts the agent, waits until
		// messaging fails, then tears down and starts over. A failed discovery is retried at once,
		// or after five seconds when the broker could not be reached.
		super.initialize();

		// now, loop forever until shutdown is called
		while (true) {
			// try to find the server
			if (discoverServer())
				messagingSystemOK = true;
			else
				continue;
			
			// If startAgent fails it leaves messagingSystemOK false. The wait below then returns
			// at once, and the factories are closed before the next attempt.
			startAgent();
			waitForShutdownOrError();
			closeFactories();
		}
	}

	private void waitForShutdownOrError() {
		// The listener is detached in finally, so it is removed even when the wait is interrupted.
		getMessenger().attachFailureListener(this);

		try {

			// wait for the shutdown
			// the subjectNotification method will be called if messagingService
			// dies
			// meaning that shutdown will now exit and we'll start the msg
			// discovery procedure again
			while (messagingSystemOK) {
				// One-second poll, so loss of messaging is acted on within about a second of
				// subjectNotification.
				Thread.sleep(1000);
			}

		} catch (InterruptedException ie) {
			// we've been told to stop, just exit please
		} finally {
			getMessenger().detachFailureListener(this);
		}
	}

	public void subjectNotification(Subject subject, Object data) {
		if (subject instanceof MessagingService) {
			// we lost the connection to messaging service, return and
			// rediscover server
			messagingSystemOK = false;
		}
	}

	public synchronized void shutdown() {
		// Agent contexts are destroyed before the messaging context they are built on.
		stopAgentFactories();
		stopMessagingFactory();
		
		// release references to server services
		super.shutdown();
	}

	private boolean discoverServer() {
		log.info("Beginning server discovery ...");
		if (startServerDiscovery()) {
			try {
				// Waits up to 30000 ms for a ServerHelloResponse. Its address replaces
				// serverAddress and later configures the bootstrap context.
				Object object = getMessenger().sendMessageAwaitReply("AgentSaysHello", "Hi there", 30000);
				if (object instanceof ServerHelloResponse) {
					ServerHelloResponse serverResponse = (ServerHelloResponse) object;
					serverAddress = serverResponse.getServerAddress();
					return true;
				}
			} catch (MessageTimeoutException mte) {
				log.info("No response from server, trying again ...");
				stopMessagingFactory();
				return false;
			} catch (MessagingException e) {
				log.error("Error sending/receiving message", e);
				try {
					Thread.sleep(5000); // an absent broker refuses at once: do not spin
				} catch (InterruptedException ie) {
					// try again now
				}
			}
			
		}
		// didn't get an ok response, shutdown and try 
		stopMessagingFactory();
		return false;
	}

	private void stopMessagingFactory() {
		try {
			if (agentMessagingFactory != null) {
				agentMessagingFactory.getBeanFactory().destroySingletons();
				agentMessagingFactory = null;
			}
		} catch (Throwable t) {
			log.error("Unable to shutdown the messaging factory", t);
		}
	}

	void stopAgentFactories() {
		if (agentFactory != null) {
			agentFactory.getBeanFactory().destroySingletons();
			agentFactory = null;
		}
		closeAgentBootstrapFactory();
	}

	private boolean startServerDiscovery() {
		// create the messaging factory
		// load magical properties file 
		try {
			agentMessagingFactory = SpringBeanFactory.getAgentMessagingFactory(null);
			return true;
		} catch (Throwable t) {
			log.error("Unable to auto-discover the server", t);
			return false;
		} 
	}

	private void startAgent() {
		// Cleared first so that any failure below makes the wait loop exit immediately.
		messagingSystemOK = false;
		try {
			// Order matters. connectToRMIService builds the bootstrap and agent contexts. The
			// messenger must exist before setupFactories registers a JMSRequestHandler on it.
			// agentSetup is fetched only after that.
			connectToRMIService();
			getMessenger();

			setupFactories();
			
			AgentSetup setup = (AgentSetup)agentFactory.getBean("agentSetup");
			setup.setup();
			
			log.info("Agent is up!");
			messagingSystemOK = true;
		} catch (Throwable ex) {
			messagingSystemOK = false;
			log.error("Exception while running, or attempting to start the agent", ex); //$NON-NLS-1$
		}
	}

	private void closeFactories() {
		closeAgentFactory();
		closeAgentBootstrapFactory();
		stopMessagingFactory();

		FactoryFactory.clear();
		clearRemovableRequestHandler();
		closeCommonFactory();
		
		System.gc();
	}

	private void closeCommonFactory() {
		try {
			FactoryFactory.clear();
		} catch (Throwable t) {
			log.error("Exception while closing common factory", t);
		}
	}

	private void clearRemovableRequestHandler() {
		try {
			RequestHandlerFactory.getInstance().setImplementation(null);
		} catch (Throwable t) {
			log.error("Exception while removing request handler", t);
		}
	}

	private void closeAgentBootstrapFactory() {
		try {
			if (agentBootstrapFactory != null) {
				agentBootstrapFactory.getBeanFactory().destroySingletons();
				agentBootstrapFactory = null;
			}
		} catch (Throwable t) {
			log.error("Exception while closing agent bootstrap factory", t);
		}
	}

	private void closeAgentFactory() {
		try {
			if (agentFactory != null) {
				agentFactory.getBeanFactory().destroySingletons();
				agentFactory = null;
			}
		} catch (Throwable t) {
			log.error("Exception while closing agent factory", t);
		}
	}

	private MessagingService getMessenger() {
		return (MessagingService) agentMessagingFactory.getBean("messenger");
	}

	private void connectToRMIService() {
		setupBeanFactories();
		agentFactory.getBean("agent-rmi"); //$NON-NLS-1$
	}

	void setupBeanFactories() {
		setupAgentBootstrap();

		FactoryFactory.configure(agentBootstrapFactory);

		// The agent context is created as a child of the bootstrap context. Building its
		// configuration queries the server through the bootstrap's agentservices bean.
		setupAgentFactory();
	}

	private void setupAgentFactory() {
		Properties agentConfiguration = createAgentConfiguration();

		agentFactory = SpringBeanFactory.getAgentFactory(agentBootstrapFactory, agentConfiguration);
	}
	
	private void setupAgentBootstrap() {
		Properties configuration = SpringBeanFactory.getAgentConnectionConfiguration(serverAddress);
		agentBootstrapFactory = SpringBeanFactory.getAgentBootstrapFactory(agentMessagingFactory, configuration);
	}

	private Properties createAgentConfiguration() {
		Properties properties = new Properties();
		properties.setProperty("agent.service.name", "DataAgent");
		properties.setProperty("agent.rmi.port", rmiPort);
		properties.setProperty("agent.http.port", httpPort);
		try {
			// The server-side agent record, when it can be obtained, overrides the ports. On any
			// failure the command-line or default ports set above stay in effect.
			Agent agent = findAgentForLocalhost();
			properties.setProperty("agent.rmi.port", String.valueOf(agent.getRMIServerPort()));
			properties.setProperty("agent.http.port", String.valueOf(agent.getHttpServerPort()));
		} catch (Throwable t) {
			// this should not happen
			// however if there is an error processing
			// then it is not necessary to give up on the
			// agent just yet
			log.warn("Error loading configuration from server. Agent will be started on the default ports", t);
		}

		return properties;
	}

	public void setupFactories() throws Exception {
		RequestHandlerFactory.getInstance().setImplementation(new JMSRequestHandler(getMessenger()));
		
		super.setupFactories();
	}

	/**
	 * Return the agent services proxy
	 * 
	 * @return the agent service
	 */
	protected AgentServices getAgentServices() {
		return (AgentServices) agentBootstrapFactory.getBean("agentservices");
	}

	/**
	 * Finds an agent for the local host. Will create an agent entry if one does
	 * not exist
	 * 
	 * @return the agent that represents the local host
	 * @throws UnknownHostException
	 *             if the local host cannot be found by the host alias list
	 *             defined
	 * @throws PlasticineException
	 *             for any plasticine exception that occurs
	 */
	private Agent findAgentForLocalhost() throws UnknownHostException, PlasticineException {
		// Local host
		services = getAgentServices();
		InetAddress localhost = Resolver.getLocalHost();
		try {
			// Any PlasticineException from the lookup is taken to mean no record exists. A record
			// is then created with this host's name and address.
			return services.findByIPAddress(localhost.getHostAddress());
		} catch (PlasticineException pe) {
			// create the local host
			return services.createAgent(localhost.getHostName(), localhost.getHostAddress());
		}
	}

	private static void parseCommandLine(String[] args) {
		Option help = new Option("h", "help", false, "this help, that you're looking at now");
		Option serverOption = new Option("s", "server", true, "address of the backup server");
		Option rmiPortOption = new Option("p", "rmiport", true, "the port for RMI requests");
		Option ftpPortOption = new Option(null, "httpport", true, "the port for HTTP data transfer");

		Options options = new Options();
		options.addOption(help);
		options.addOption(serverOption);
		options.addOption(rmiPortOption);
		options.addOption(ftpPortOption);

		CommandLineParser parser = new PosixParser();
		try {
			CommandLine cmdLine = parser.parse(options, args);
			if (cmdLine.hasOption("h")) {
				HelpFormatter formatter = new HelpFormatter();
				formatter.printHelp("agent", options);
				System.exit(0);
			}

			// Missing options fall back to the same defaults as the static fields.
			serverAddress = cmdLine.getOptionValue("s", "localhost");
			rmiPort = cmdLine.getOptionValue("p", "1099");
			httpPort = cmdLine.getOptionValue("httpport", "8080");
		} catch (ParseException e) {
			System.err.println("Error parsing command line option. " + e.getMessage());
			System.exit(-1);
		}
	}
}
