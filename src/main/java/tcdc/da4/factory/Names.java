package tcdc.da4.factory;

/**
 * Provides a list of static names to be shared by all 
 * JMS and other infrastructural messages / exceptions / responses
 * to requests
 */
public interface Names {

	/**
	 * EJB-style name for agent lookups referencing 'remote agent'
	 */
	final String REMOTE_AGENT = "DataAgent";
	
	/**
	 * Name for the back-end system 
	 */
	final String DEFAULT_SERVER_AGENT_NAME = "Backup Server";
	
	/**
	 * Default name to use for the agent
	 */
	final String DEFAULT_AGENT_NAME = "Computer";
	
	/**
	 * The port to use for RMI lookup
	 */
	final int DEFAULT_AGENT_RMI_PORT = 1099;
	
	/**
	 * The port to use for HTTP
	 */
	final int DEFAULT_AGENT_HTTP_PORT = 8089;


	// JMS Specifics
	/**
	 * The name to use on the JMS Message to mark which Agent ID
	 * has sent the message (otherwise, message will be tossed)
	 */
	final String JMS_PROP_AGENT_HOST_NAME = "AgentHostName";


	/**
	 * The name of the persistence topic.
	 */
	final String PERSISTENCE_TOPIC = "PersistenceTopic";

	/**
	 * The name of the Job Run Status topic
	 */
	final String JOB_RUN_TOPIC = "JobRunTopic";
	
	/**
	 * The name of the Job Change Topic, to notify $deity when a job changes
	 */
	final String JOB_CHANGE_TOPIC = "JobChange";
	
	/**
	 * The name of the System Status change topic.
	 */
	final String SYSTEM_STATUS_CHANGE = "StatusChange";
	
	/**
	 * The name of the agent monitoring topic, used by agents to notify
	 * the back-end systems that they are on-line (or perhaps off-line)
	 */
	final String AGENT_MONITORING_TOPIC = "AgentNotifications";
	
	/**
	 * The name of the queue to request removable items
	 */
	final String REMOVABLE_REQUEST_TOPIC = "RemovableRequest";
	
	/**
	 * A queue for broadcasting ourselves over
	 */
	final String AGENT_HELLO_QUEUE = "AgentSaysHello";

	/**
	 * A queue for the server to say things to agents
	 */
	final String SERVER_LOGGING_TOPIC = "ServerLog";
	
	
	// jndi properties
	/**
	 * A name to use for when a specific server name is used
	 */
	final String AGENT_SERVICE_NAME = "agent.service.name";
	
	/**
	 * A name to use for the port over which the RMI service is being provided
	 */
	final String AGENT_SERVICE_PORT = "agent.rmi.port";

	/**
	 * A name to use for the port over which the HTTP access to our remote agent service is being provided
	 */
	final String AGENT_HTTP_PORT = "agent.http.port";

	/**
	 * A name to use for the server 
	 */
	final String SERVER_NAME = "server.name";
	
	/**
	 * A name to use to identify the ActiveMQ broker to speak to
	 */
	final String ACTIVEMQ_BROKER = "activemq.broker";
} // end interface
