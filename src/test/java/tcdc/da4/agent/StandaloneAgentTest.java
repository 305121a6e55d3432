package tcdc.da4.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.Writer;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.jms.Connection;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.ObjectMessage;
import javax.jms.Session;
import javax.management.Attribute;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import org.activemq.ActiveMQConnectionFactory;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.springframework.remoting.rmi.RmiProxyFactoryBean;

import tcdc.common.beans.descriptor.DeviceDescriptor;
import tcdc.common.beans.device.FileOrDirectory;
import tcdc.da4.ProgramRun;
import tcdc.da4.event.ServerStateChange;
import tcdc.da4.server.ejb.agent.Agent;
import tcdc.da4.server.interfaces.AgentServices;

/**
 * A standalone agent beside the server on one machine, over loopback only.
 * Server and agent run as a user starts them, each in a JVM of its own. The agent is another
 * machine through the tcdc.host.alias setting (a loopback address of its own); its record is
 * made beforehand with ports of its own, as one machine holds one agent on the record's ports.
 * The test plays the console: RMI to the server's AgentServices and the agent's DataAgent, HTTP
 * to the agent's file server, JMX to the Monitor and JMS on StatusChange. The methods run in
 * name order, each going on from the one before.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StandaloneAgentTest {

    private static final String ALIAS = "127.0.0.77";

    private static final String NAME = "Test Agent";

    private static File home;

    private static ProgramRun server;

    private static ProgramRun agent;

    private static int rmiPort;

    private static int httpPort;

    private static int jmxPort;

    /**
     * How long an agent that is up may show offline: its own save on start can put back the
     * offline it read, until the Monitor's next period (30 s) marks it again.
     */
    private static final int ONLINE_SECONDS = 45;

    @BeforeClass
    public static void startServerAndAgent() throws Exception {
        // The server's broker, RMI registry and HTTP ports are fixed; a server already running here
        // would answer in its place.
        assumeTrue("a server is already running here", ProgramRun.serverPortsFree());
        home = Files.createTempDirectory("agenttest").toFile();
        rmiPort = ProgramRun.freePort();
        httpPort = ProgramRun.freePort();
        jmxPort = ProgramRun.freePort();
        new File(home, "server").mkdir();
        new File(home, "agent").mkdir();
        server = startServer();

        Agent record = services().createAgent(NAME, ALIAS);
        record.setRMIServerPort(rmiPort);
        record.setHttpServerPort(httpPort);
        services().saveAgentValues(record);

        agent = new ProgramRun(home, new File(home, "agent.log"), new String[] { "-Dtcdc.host.alias=" + ALIAS,
                "-Djava.rmi.server.hostname=" + ALIAS, "-Duser.home=" + new File(home, "agent") },
                SpringAgentInitializer.class.getName());
        agent.waitFor("Agent is up!", 1, 60);
    }

    @AfterClass
    public static void stopServerAndAgent() throws Exception {
        if (agent != null) {
            agent.stop();
        }
        if (server != null) {
            server.stop();
        }
        if (home != null) {
            ProgramRun.delete(home);
        }
    }

    /** Registered with its system descriptors, online, its DataAgent and HTTP serve. */
    @Test
    public void a1RegistersAndServes() throws Exception {
        Agent record = waitForOnline(true, ONLINE_SECONDS);
        assertEquals(NAME, record.getName());
        assertFalse(record.getSystemDescriptors().isEmpty());

        File directory = new File(home, "shared");
        directory.mkdir();
        Writer writer = Files.newBufferedWriter(new File(directory, "hello.txt").toPath(), Charset.forName("UTF-8"));
        writer.write("hello from the agent\n");
        writer.close();
        assertServes(record, directory);
    }

    /** The agent looks for the server again when it stops, and registers when it is back. */
    @Test
    public void a5FindsTheServerAgainAfterItStops() throws Exception {
        // counted from here: the agent may have gone round its loop before
        int searches = agent.count("Beginning server discovery");
        int failures = agent.count("Messaging connection failed");
        int ups = agent.count("Agent is up!");
        server.stop();
        agent.waitFor("Messaging connection failed", failures + 1, 30);
        agent.waitFor("Beginning server discovery", searches + 1, 30);

        server = startServer();
        // the agent asks again every 5 s, and waits up to 30 s for the server's answer
        agent.waitFor("Agent is up!", ups + 1, 60);
        try {
            assertServes(waitForOnline(true, ONLINE_SECONDS), new File(home, "shared"));
        } catch (Exception e) {
            throw new AssertionError("the agent does not serve again: " + e + "\n" + agent.output(), e);
        }
    }

    /** A stopped agent is marked offline, told on StatusChange (1002) and in Monitor status. */
    @Test
    public void s4StoppedAgentGoesOffline() throws Exception {
        JMXConnector jmx = JMXConnectorFactory.connect(new JMXServiceURL("service:jmx:rmi:///jndi/rmi://127.0.0.1:"
                + jmxPort + "/jmxrmi"));
        Connection connection = new ActiveMQConnectionFactory("tcp://localhost:61616").createConnection();
        try {
            MBeanServerConnection mbeans = jmx.getMBeanServerConnection();
            ObjectName monitor = new ObjectName("da4.services:name=Monitor");
            // Longer than the agent's 10 s between notifications, shorter than the 30 s default.
            mbeans.setAttribute(monitor, new Attribute("Period", Integer.valueOf(12000)));
            waitForOnline(true, ONLINE_SECONDS);
            assertTrue((String) mbeans.invoke(monitor, "status", null, null), ((String) mbeans.invoke(monitor,
                    "status", null, null)).contains(NAME + " (" + ALIAS + ":" + httpPort + ") is online"));

            Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
            MessageConsumer statusChanges = session.createConsumer(session.createTopic("StatusChange"));
            connection.start();
            agent.stop();

            waitForOnline(false, 45);
            boolean told = false;
            for (Message message = statusChanges.receive(5000); message != null && !told; message = statusChanges
                    .receive(5000)) {
                Object event = ((ObjectMessage) message).getObject();
                told = event instanceof ServerStateChange && ((ServerStateChange) event).getContext() == 1002;
            }
            assertTrue("no StatusChange 1002", told);
            String status = (String) mbeans.invoke(monitor, "status", null, null);
            assertTrue(status, status.contains(NAME + " (" + ALIAS + ":" + httpPort + ") is offline"));
        } finally {
            connection.close();
            jmx.close();
        }
    }

    /** The agent's DataAgent lists the directory and its HTTP server serves the file in it. */
    private static void assertServes(Agent record, File directory) throws Exception {
        RemoteAgent remote = (RemoteAgent) proxy("rmi://" + ALIAS + ":" + rmiPort + "/DataAgent", RemoteAgent.class);
        DeviceDescriptor root = (DeviceDescriptor) record.getSystemDescriptors().iterator().next();
        List<String> names = new ArrayList<String>();
        for (FileOrDirectory entry : remote.getDirectoryContent(root, directory.getPath())) {
            names.add(entry.getName());
        }
        assertEquals(Arrays.asList("hello.txt"), names);

        URL url = new URL("http://" + ALIAS + ":" + httpPort + new File(directory, "hello.txt").getPath());
        BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream(), "UTF-8"));
        try {
            assertEquals("hello from the agent", reader.readLine());
        } finally {
            reader.close();
        }
    }

    /** Waits until the agent's record shows the given state, and returns it. */
    private static Agent waitForOnline(boolean online, int seconds) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
        Agent record = services().findByIPAddress(ALIAS);
        while (record.getOnline() != online && System.currentTimeMillis() < end) {
            Thread.sleep(500);
            record = services().findByIPAddress(ALIAS);
        }
        assertEquals("online", online, record.getOnline());
        return record;
    }

    /** The server, its settings kept under the test's home, its Monitor reachable over JMX. */
    private static ProgramRun startServer() throws Exception {
        return ProgramRun.startServer(home, new File(home, "server.log"), 60, "-Duser.home=" + new File(home, "server"),
                "-Dcom.sun.management.jmxremote.port=" + jmxPort, "-Dcom.sun.management.jmxremote.rmi.port=" + jmxPort,
                "-Dcom.sun.management.jmxremote.host=127.0.0.1", "-Dcom.sun.management.jmxremote.authenticate=false",
                "-Dcom.sun.management.jmxremote.ssl=false");
    }

    /** A new proxy each time: the server's stubs change when it starts again. */
    private static AgentServices services() throws Exception {
        return (AgentServices) proxy("rmi://127.0.0.1:1099/AgentServices", AgentServices.class);
    }

    private static Object proxy(String url, Class type) throws Exception {
        RmiProxyFactoryBean factory = new RmiProxyFactoryBean();
        factory.setServiceUrl(url);
        factory.setServiceInterface(type);
        factory.afterPropertiesSet();
        return factory.getObject();
    }
}
