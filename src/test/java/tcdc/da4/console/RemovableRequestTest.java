package tcdc.da4.console;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.activemq.ActiveMQConnectionFactory;
import org.junit.Test;
import org.springframework.context.ConfigurableApplicationContext;

import tcdc.common.beans.device.request.RemovableRequest;
import tcdc.common.factory.URIFactory;
import tcdc.da4.ProgramRun;
import tcdc.da4.agent.SpringBeanFactory;
import tcdc.da4.beans.job.Job;
import tcdc.da4.beans.job.JobImpl;
import tcdc.da4.beans.job.statistics.JobLog;
import tcdc.da4.beans.job.statistics.Statistics;
import tcdc.da4.beans.rules.MutableURI;
import tcdc.da4.beans.rules.NamedRule;
import tcdc.da4.beans.rules.SingleDirectoryRule;
import tcdc.da4.console.model.server.BackupSystem;
import tcdc.da4.server.interfaces.LogEntryIdentifier;
import tcdc.da4.server.interfaces.MessagingService;
import tcdc.da4.server.request.JMSRequestHandler;

/**
 * A job to a removable device (a directory given in tcdc.removable.media) asks for its
 * medium through RequestHandlerFactory and JMSRequestHandler on the server of a JVM of its own;
 * the console's request dialog (its JMSDialogRequestHandler, from the console's own context) shows
 * the host, the message and the time left. OK lets the job go on, Cancel fails it. A request made
 * here with a short timeout: OK all and Cancel all answer it; unanswered, it times out on both
 * sides. Needs a display (xvfb-run).
 */
public class RemovableRequestTest {

    @Test
    public void requestsAreAnsweredOrTimeOut() throws Exception {
        assumeTrue("a server is already running here", ProgramRun.serverPortsFree());
        File media = Files.createTempDirectory("requestmedia").toFile();
        File source = Files.createTempDirectory("requestsource").toFile();
        Files.write(new File(source, "a.txt").toPath(), "a".getBytes());
        final ServerForConsole fixture = new ServerForConsole("-Dtcdc.removable.media=" + media);
        Shell shell = null;
        ConfigurableApplicationContext messaging = null;
        try {
            fixture.startServer();
            fixture.connect();
            shell = new Shell(Display.getDefault());
            shell.setSize(400, 300);
            shell.open();
            BackupSystem system = fixture.model();
            system.addJobToSystem(newJob(system, source, media));
            Job job = system.getJobs().iterator().next();

            // OK: the job goes on and copies to the medium
            int logs = system.getLogList().size();
            system.runJobNow(job);
            Shell dialog = waitForRequestDialog();
            assertNotNull(ServerForConsole.find(dialog, Label.class, InetAddress.getLocalHost().getHostName()));
            assertTrue(timeLeft(dialog).matches("\\d+s"));
            ServerForConsole.press(dialog, "OK");
            assertEquals(Statistics.OK, waitForLog(system, logs).getOverallCompletionStatistics().getStatus());
            assertTrue(new File(media, new File(source, "a.txt").getPath()).isFile());

            // Cancel: the job fails
            logs = system.getLogList().size();
            system.runJobNow(job);
            ServerForConsole.press(waitForRequestDialog(), "Cancel");
            assertEquals(Statistics.FAILURE, waitForLog(system, logs).getOverallCompletionStatistics().getStatus());

            // a request made here: OK all, Cancel all, and none
            // on a messaging connection of its own, as the server's is
            messaging = SpringBeanFactory.getAgentMessagingFactory(null);
            ((ActiveMQConnectionFactory) messaging.getBean("connectionFactory")).setBrokerURL("reliable:tcp://localhost:61616");
            JMSRequestHandler handler = new JMSRequestHandler((MessagingService) messaging.getBean("messenger"));
            // answered ones wait as long as the test waits: a loaded machine may take seconds
            handler.setTimeout((int) ServerForConsole.WAIT_MS);
            RemovableRequest request = ask(handler, "OK all");
            ServerForConsole.press(waitForRequestDialog(), "OK All Outstanding");
            assertFalse(answer(request).getRequestCancelled());
            request = ask(handler, "Cancel all");
            ServerForConsole.press(waitForRequestDialog(), "Cancel All Outstanding");
            assertTrue(answer(request).getRequestCancelled());
            handler.setTimeout(3000);
            request = ask(handler, "Nobody answers");
            final Shell unanswered = waitForRequestDialog();
            assertTrue(answer(request).getRequestCancelled());
            ServerForConsole.waitFor("the dialog to go after the countdown", new ServerForConsole.Condition() {
                public boolean holds() {
                    return unanswered.isDisposed();
                }
            });
            handler.close();
        } finally {
            if (messaging != null) {
                messaging.close();
            }
            if (shell != null) {
                shell.dispose();
            }
            fixture.close();
            ProgramRun.delete(media);
            ProgramRun.delete(source);
        }
    }

    /** The answer to a request asked in the background, once it is in. */
    private final java.util.Map<RemovableRequest, Thread> asking = new java.util.HashMap<RemovableRequest, Thread>();

    /** Asks in the background, with a countdown of two seconds in the dialog. */
    private RemovableRequest ask(final JMSRequestHandler handler, String message) {
        final RemovableRequest request = new RemovableRequest(message, 2000);
        Thread thread = new Thread() {
            public void run() {
                try {
                    handler.handleRequest(request);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        };
        asking.put(request, thread);
        thread.start();
        return request;
    }

    private RemovableRequest answer(RemovableRequest request) throws Exception {
        final Thread thread = asking.get(request);
        ServerForConsole.waitFor("the answer to " + request, new ServerForConsole.Condition() {
            public boolean holds() {
                return !thread.isAlive();
            }
        });
        return request;
    }

    /** The console's request dialog, once it shows a request. */
    private static Shell waitForRequestDialog() throws Exception {
        final Shell[] found = new Shell[1];
        ServerForConsole.waitFor("the request dialog", new ServerForConsole.Condition() {
            public boolean holds() {
                Shell[] shells = Display.getDefault().getShells();
                for (int index = 0; index < shells.length; index++) {
                    if (!shells[index].isDisposed() && shells[index].isVisible()
                            && ServerForConsole.find(shells[index], org.eclipse.swt.widgets.Button.class, "OK All Outstanding") != null
                            && timeLeft(shells[index]) != null) {
                        found[0] = shells[index];
                        return true;
                    }
                }
                return false;
            }
        });
        return found[0];
    }

    /** The countdown of the first request in the dialog: the label after its Cancel button. */
    private static String timeLeft(Shell dialog) {
        org.eclipse.swt.widgets.Button cancel = ServerForConsole.find(dialog, org.eclipse.swt.widgets.Button.class, "Cancel");
        if (cancel == null) {
            return null;
        }
        org.eclipse.swt.widgets.Control[] row = cancel.getParent().getChildren();
        for (int index = 0; index < row.length - 1; index++) {
            if (row[index] == cancel) {
                return ((Label) row[index + 1]).getText();
            }
        }
        return null;
    }

    private static Job newJob(BackupSystem system, File source, File destination) throws Exception {
        InetAddress localhost = InetAddress.getLocalHost();
        SingleDirectoryRule rule = new SingleDirectoryRule(URIFactory.getFactory().constructURIForPath(localhost,
                source.getPath()));
        for (NamedRule named : system.getNamedRules()) {
            if ("Everything".equals(named.getName())) {
                rule.addNamedRule(named);
            }
        }
        JobImpl job = new JobImpl();
        job.setJobName("to the medium");
        job.getRules().add(rule);
        job.addDestination(new MutableURI(URIFactory.getFactory().constructURIForPath(localhost,
                destination.getPath())));
        return job;
    }

    private static JobLog waitForLog(final BackupSystem system, final int logs) throws Exception {
        final JobLog[] log = new JobLog[1];
        ServerForConsole.waitFor("a new job log", new ServerForConsole.Condition() {
            public boolean holds() throws Exception {
                List<LogEntryIdentifier> list = system.getLogList();
                log[0] = list.size() > logs ? system.getLog(list.get(0).getIdentifier()) : null;
                return log[0] != null
                        && !system.getOverviewModel().getRuntimeStatisticsForRunningJobs().containsKey("to the medium");
            }
        });
        return log[0];
    }
}
