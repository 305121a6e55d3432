/*
 * Debug entry point: it starts the server in-process, and for each agent it resolves every device
 * descriptor into a device and logs the result. main runs only that path. The other helpers reach
 * descriptors another way: through a client connection to a server on localhost, through the
 * server initializer's own main, or through device discovery from a classpath Spring context. All
 * of them end in dumpDescriptors, which gets devices through the global FactoryFactory.
 */
package tcdc.da4.debug;

import java.util.Collection;
import java.util.Iterator;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import tcdc.common.beans.descriptor.DeviceDescriptor;
import tcdc.common.beans.device.Device;
import tcdc.common.factory.DescriptorFactory;
import tcdc.common.factory.FactoryException;
import tcdc.common.factory.FactoryFactory;
import tcdc.da4.PlasticineException;
import tcdc.da4.agent.SpringBeanFactory;
import tcdc.da4.server.SpringServerInitializer;
import tcdc.da4.server.ejb.agent.Agent;
import tcdc.da4.server.interfaces.BackupSystem;

public class Main {
	private final static Logger log = Logger.getLogger(Main.class);
	public static void main(String[] args) {
		try {
			startServerDumpDescriptorsForAgents();
		} catch (Throwable t) {
			t.printStackTrace();
		}
		// Exits with status 0 even after a failure, once the stack trace has been printed.
		System.exit(0);
	}
	private static void startServerDumpDescriptorsForAgents() throws PlasticineException, FactoryException {
		SpringServerInitializer serverInit = new SpringServerInitializer();
		serverInit.start();
		BackupSystem system = serverInit.getServer();
		Collection agents = system.getAgents();
		Iterator iter = agents.iterator();
		while (iter.hasNext()) {
			Agent agent = (Agent) iter.next();
			Collection descriptors = agent.getEveryDescriptor();
			dumpDescriptors(descriptors);
		}
	}

	private static void connectToServerGetAllAgents()
							throws PlasticineException, FactoryException {
		ConfigurableApplicationContext msging = SpringBeanFactory.getAgentMessagingFactory(null); // need no messaging

		Properties props = SpringBeanFactory.getAgentConnectionConfiguration("localhost");
		ConfigurableApplicationContext agentconfig =
			SpringBeanFactory.getAgentBootstrapFactory(msging, props);

		// FactoryFactory is configured from this context before dumping, because dumpDescriptors
		// gets its device factory from it.
		FactoryFactory.configure(agentconfig);
		BackupSystem system = (BackupSystem)agentconfig.getBean("backupserver");

		Collection agents = system.getAgents();
		Iterator iter = agents.iterator();
		while (iter.hasNext()) {
			Agent agent = (Agent) iter.next();
			log.info("Agent: "+ agent.getName());
			Collection everyDescriptor = agent.getEveryDescriptor();
			dumpDescriptors(everyDescriptor);
		}
	}

	private static void startServerAndDumpDescriptors(String[] args) {
		SpringServerInitializer.main(args);
		try {
			Collection descriptors = FactoryFactory.getDescriptorFactory().getEveryDescriptor();
			dumpDescriptors(descriptors);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void discoverDescriptors() {
		ClassPathXmlApplicationContext config =
					new ClassPathXmlApplicationContext("/planbContext.xml");
		// Same ordering: the global factories are set from this context before the descriptor
		// factory is fetched.
		FactoryFactory.configure(config);
		DescriptorFactory descriptorFactory = FactoryFactory.getDescriptorFactory();
		try {
			dumpDescriptors(descriptorFactory.discoverDevices());
		} catch (FactoryException e) {
			log.error("Error getting device descriptors", e);

		}
	}
	private static void dumpDescriptors(Collection descriptors) throws FactoryException {
		log.info("*** Listing of all descriptors: ");
		Iterator iter = descriptors.iterator();
		while (iter.hasNext()) {
			// Each descriptor has its own try, so a cast failure or device error is logged and the
			// loop moves on to the next one.
			try  {
				DeviceDescriptor element = (DeviceDescriptor) iter.next();
				log.info("Getting device for : " + element);
				Device device = FactoryFactory.getDeviceFactory().getDevice(element);
				log.info("Done. Got " + device);
			} catch (Throwable t) {
				log.error("*** Error with descriptor ***", t);
			}
		}
		// The completion marker goes to standard error, not to the log.
		System.err.println("*** Completed listing of all descriptors");
	}
}
