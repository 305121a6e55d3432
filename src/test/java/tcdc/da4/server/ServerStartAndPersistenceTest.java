/*
 * Runs the backup server twice against one temporary data directory and checks that what the first
 * run stored is listed by the second, then runs it as a separate process and drives it over JMX.
 * In the first test, RunningServer wraps each run: it creates an RMI registry, starts
 * SpringServerInitializer and hands back a Spring RMI proxy to the BackupSystem service. Each run
 * must be stopped before the next is built, because both use registry port 1099. The user.home and
 * tcdc.install.dir properties and a log4j appender are changed for that test and put back in its
 * outer finally block.
 */
package tcdc.da4.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.net.InetAddress;
import java.nio.file.Files;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.jms.Connection;
import javax.jms.MessageConsumer;
import javax.jms.ObjectMessage;
import javax.jms.Session;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import org.activemq.ActiveMQConnectionFactory;
import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Test;
import org.springframework.remoting.rmi.RmiProxyFactoryBean;

import tcdc.common.factory.URIFactory;
import tcdc.da4.ProgramRun;
import tcdc.da4.beans.job.Job;
import tcdc.da4.beans.job.JobImpl;
import tcdc.da4.beans.rules.NamedRule;
import tcdc.da4.beans.rules.SingleDirectoryRule;
import tcdc.da4.factory.ObjectFactory;
import tcdc.da4.server.ejb.agent.Agent;
import tcdc.da4.server.interfaces.BackupSystem;

/**
 * The real server started through SpringServerInitializer with its real
 * contexts, its data in a temporary directory. In this JVM: it comes up, takes a job, a named
 * rule, configuration and an agent edit through its BackupSystem RMI service, is stopped and
 * started again and lists them all again; a log4j event under "tcdc" reaches a "ServerLog"
 * subscriber. In a JVM of its own, started like the README's command with JMX open on
 * 127.0.0.1: the MBeans are there under the ServiceNames names, start, stop and status work, and
 * shutdownServer ends the process.
 */
public class ServerStartAndPersistenceTest {

    /**
     * Used as the 20-second wait for a ServerLog event and, in seconds, for process timeouts: 2 *
     * 20000 / 1000 = 40 for the started process and 20000 / 1000 = 20 for its exit.
     */
    private static final long WAIT_MS = 20000;

    /** The ports are free, or become so within a few seconds (a stopped listener lingers). */
    private static boolean serverPortsFree() throws InterruptedException {
        // Checks up to 50 times at 100 ms intervals, so it gives up after about 5 seconds.
        for (int tries = 0; tries < 50; tries++) {
            if (ProgramRun.serverPortsFree()) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }

    @Test
    public void keepsJobRuleConfigurationAndAgentsOverARestart() throws Exception {
        // assumeTrue skips the test instead of failing it when the ports are taken.
        assumeTrue("a server is already running here", serverPortsFree());
        File home = Files.createTempDirectory("serverstart").toFile();
        // setProperty returns the earlier value, which may be null; restore later clears or resets
        // each property accordingly. Both properties are set before either server is created.
        String oldUserHome = System.setProperty("user.home", home.getPath());
        String oldInstallDir = System.setProperty("tcdc.install.dir", home.getPath());
        StringWriter log = new StringWriter();
        // The appender copies SpringServerInitializer's log into a string so the startup message
        // can be checked. It is removed in the outer finally block so it does not outlive the
        // test.
        WriterAppender logCopy = new WriterAppender(new SimpleLayout(), log);
        Logger.getLogger(SpringServerInitializer.class).addAppender(logCopy);
        try {
            RunningServer first = new RunningServer();
            try {
                assertTrue(log.toString(), log.toString().contains("Server is now up!"));
                BackupSystem system = first.system;
                // The data directory starts empty, so this expects the single agent present from
                // the start.
                assertEquals(1, system.getAgents().size());

                // The rules sent back are the existing ones plus NoTmp, which is appended last.
                List<NamedRule> rules = new ArrayList<NamedRule>(system.getNamedRules());
                rules.add(new NamedRule("NoTmp", new ObjectFactory()
                        .getStatement("include all exclude if extension equals \"tmp\"")));
                system.replaceRules(rules, new HashMap());
                InetAddress localhost = InetAddress.getLocalHost();
                SingleDirectoryRule source = new SingleDirectoryRule(URIFactory.getFactory()
                        .constructURIForPath(localhost, new File(home, "source").getPath()));
                // rules.get(rules.size() - 1) is the NoTmp rule appended above.
                source.addNamedRule(rules.get(rules.size() - 1));
                JobImpl job = new JobImpl();
                job.setJobName("kept");
                job.getRules().add(source);
                system.addJobToSystem(job);
                Configuration config = system.getConfiguration();
                config.setRecipient("backup@localhost");
                system.saveConfiguration(config);
                Agent agent = system.getAgents().iterator().next();
                agent.setName("Renamed server agent");
                // The renamed agent is sent back through saveAgent; the second run checks that the
                // name is kept and that there is still only one agent.
                system.saveAgent(agent, false);

                // A log event under "tcdc" reaches a ServerLog subscriber
                String marker = "log marker " + System.nanoTime();
                // The nanoTime suffix keeps the marker apart from any earlier message on the
                // topic. If no event arrives within WAIT_MS, the method returns null and the call
                // on it ends the test with an exception.
                assertEquals(marker, first.nextServerLogEventAfter(marker).getRenderedMessage());
            } finally {
                // Stopping in finally also unexports the registry on 1099, so the second
                // RunningServer can create its own.
                first.stop();
            }
            assertTrue("ports still taken after stop", serverPortsFree());

            RunningServer second = new RunningServer();
            try {
                BackupSystem system = second.system;
                Job kept = null;
                // If several jobs are named "kept", the last one listed is checked.
                for (Job job : system.getJobs()) {
                    if ("kept".equals(job.getJobName())) {
                        kept = job;
                    }
                }
                assertNotNull("job lost over the restart", kept);
                assertEquals(1, kept.getRules().size());
                boolean ruleKept = false;
                for (NamedRule rule : system.getNamedRules()) {
                    // The |= keeps ruleKept true once any listed rule is named NoTmp.
                    ruleKept |= "NoTmp".equals(rule.getName());
                }
                assertTrue("named rule lost over the restart", ruleKept);
                assertEquals("backup@localhost", system.getConfiguration().getRecipient());
                assertEquals(1, system.getAgents().size());
                assertEquals("Renamed server agent", system.getAgents().iterator().next().getName());
            } finally {
                second.stop();
            }
        } finally {
            // Cleanup runs even when an assertion fails: first the appender is removed, then both
            // properties are restored, then the temporary directory is deleted.
            Logger.getLogger(SpringServerInitializer.class).removeAppender(logCopy);
            restore("user.home", oldUserHome);
            restore("tcdc.install.dir", oldInstallDir);
            ProgramRun.delete(home);
        }
        assertTrue("ports still taken after stop", serverPortsFree());
    }

    /**
     * The server as the README starts it, with JMX open to this machine; its MBeans
     * answer; shutdownServer through the BackupServer MBean ends the process.
     */
    @Test
    public void mbeansWorkAndShutdownServerEndsTheProcess() throws Exception {
        assumeTrue("a server is already running here", serverPortsFree());
        File home = Files.createTempDirectory("servermbeans").toFile();
        // A free port is chosen for the child JVM's JMX agent, so the test does not depend on a
        // fixed number.
        int jmxPort = ProgramRun.freePort();
        ProgramRun server = ProgramRun.startServer(home, new File(home, "server-output.txt"), (int) (2 * WAIT_MS / 1000),
                "-Duser.home=" + home, "-Dcom.sun.management.jmxremote.port=" + jmxPort,
                "-Dcom.sun.management.jmxremote.host=127.0.0.1", "-Dcom.sun.management.jmxremote.authenticate=false",
                "-Dcom.sun.management.jmxremote.ssl=false");
        try {
            // This is the standard RMI connector address of the JVM's own JMX agent, registered
            // under "jmxrmi".
            JMXConnector connector = JMXConnectorFactory.connect(new JMXServiceURL(
                    "service:jmx:rmi:///jndi/rmi://127.0.0.1:" + jmxPort + "/jmxrmi"));
            MBeanServerConnection mbeans = connector.getMBeanServerConnection();
            String[] names = { ServiceNames.SCHED_MGR_NAME, ServiceNames.EVENT_RUNNER_NAME,
                    ServiceNames.EVENT_QUEUE_NAME, ServiceNames.MONTOR_NAME, ServiceNames.SERVER };
            // The assertion message is the name that is not registered.
            for (int i = 0; i < names.length; i++) {
                assertTrue(names[i], mbeans.isRegistered(new ObjectName(names[i])));
            }
            ObjectName scheduler = new ObjectName(ServiceNames.SCHED_MGR_NAME);
            // Reading ServiceRunning after each stop and start shows that the operation took
            // effect.
            assertEquals(Boolean.TRUE, mbeans.getAttribute(scheduler, "ServiceRunning"));
            mbeans.invoke(scheduler, "stop", null, null);
            assertEquals(Boolean.FALSE, mbeans.getAttribute(scheduler, "ServiceRunning"));
            mbeans.invoke(scheduler, "start", null, null);
            assertEquals(Boolean.TRUE, mbeans.getAttribute(scheduler, "ServiceRunning"));
            ObjectName monitor = new ObjectName(ServiceNames.MONTOR_NAME);
            assertNotNull(mbeans.invoke(monitor, "status", null, null));
            mbeans.invoke(monitor, "stop", null, null);
            mbeans.invoke(monitor, "start", null, null);
            // The 0 is boxed to an Integer, so the attribute must be an Integer equal to 0.
            assertEquals(0, mbeans.getAttribute(new ObjectName(ServiceNames.EVENT_QUEUE_NAME), "QueueSize"));
            assertNotNull(mbeans.getAttribute(new ObjectName(ServiceNames.EVENT_RUNNER_NAME), "RunnerEventCount"));

            try {
                // An IOException is ignored here because the process may exit before it sends the
                // reply.
                mbeans.invoke(new ObjectName(ServiceNames.SERVER), "shutdownServer", null, null);
            } catch (IOException e) {
                // the process may end before it answers
            }
            try {
                connector.close();
            } catch (IOException e) {
                // already gone with the process
            }
            // An exit code of 0 is expected within 20 seconds; the child's output is the failure
            // message.
            assertEquals(server.output(), 0, server.waitForExit((int) (WAIT_MS / 1000)));
        } finally {
            // stop runs in finally even after a normal exit, so a child left running by a failed
            // assertion is ended.
            server.stop();
            ProgramRun.delete(home);
        }
    }

    /**
     * A server started in this JVM, on an RMI registry of its own that stop() closes again, with
     * the console's proxy to its BackupSystem service.
     */
    private static class RunningServer {

        /**
         * The registry is created by this class so that stop can unexport it again.
         */
        private final Registry registry;

        private final SpringServerInitializer server;

        private final BackupSystem system;

        /**
         * Port 1099 must be free; createRegistry throws if a registry is already exported there.
         */
        RunningServer() throws Exception {
            // The RMI exporters use a registry already there: made here so that it can be closed.
            registry = LocateRegistry.createRegistry(1099);
            // The server is started after the registry exists, so its RMI exporters find it.
            server = new SpringServerInitializer();
            server.start();
            RmiProxyFactoryBean proxy = new RmiProxyFactoryBean();
            proxy.setServiceUrl("rmi://127.0.0.1:1099/BackupServer");
            proxy.setServiceInterface(BackupSystem.class);
            proxy.afterPropertiesSet();
            system = (BackupSystem) proxy.getObject();
        }

        /** Logs text under "tcdc" and gives the first event with that message on ServerLog. */
        LoggingEvent nextServerLogEventAfter(String text) throws Exception {
            // Connects to the ActiveMQ broker at localhost:61616.
            Connection connection = new ActiveMQConnectionFactory("tcp://localhost:61616").createConnection();
            try {
                Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
                // The consumer is created and the connection started before the text is logged. A
                // non-durable topic subscriber receives only messages published after it exists.
                MessageConsumer consumer = session.createConsumer(session.createTopic("ServerLog"));
                connection.start();
                Logger.getLogger("tcdc.da4.server.test").info(text);
                long end = System.currentTimeMillis() + WAIT_MS;
                while (System.currentTimeMillis() < end) {
                    // receive returns null after one second without a message, so the loop checks
                    // the deadline about once a second. Non-matching events, such as other server
                    // log lines, are skipped.
                    ObjectMessage message = (ObjectMessage) consumer.receive(1000);
                    if (message != null && message.getObject() instanceof LoggingEvent
                            && text.equals(((LoggingEvent) message.getObject()).getRenderedMessage())) {
                        return (LoggingEvent) message.getObject();
                    }
                }
                return null;
            } finally {
                // Closing the connection also closes its session and consumer, on every path out
                // of the method.
                connection.close();
            }
        }

        /**
         * The server is stopped before the registry is forcibly unexported, with true meaning even
         * while calls are in progress.
         */
        void stop() throws Exception {
            server.stop();
            UnicastRemoteObject.unexportObject(registry, true);
        }
    }

    /**
     * A null value clears the property, since setProperty does not accept null.
     */
    private static void restore(String property, String value) {
        if (value == null) {
            System.clearProperty(property);
        } else {
            System.setProperty(property, value);
        }
    }
}
