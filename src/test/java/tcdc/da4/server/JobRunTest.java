package tcdc.da4.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.junit.Assume.assumeTrue;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import javax.mail.internet.MimeMessage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.remoting.rmi.RmiProxyFactoryBean;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import tcdc.common.factory.URIFactory;
import tcdc.da4.ProgramRun;
import tcdc.da4.beans.job.Job;
import tcdc.da4.beans.job.JobImpl;
import tcdc.da4.beans.job.recurrence.Daily;
import tcdc.da4.beans.job.statistics.JobLog;
import tcdc.da4.beans.job.statistics.Statistics;
import tcdc.da4.beans.rules.MutableURI;
import tcdc.da4.beans.rules.NamedRule;
import tcdc.da4.beans.rules.SingleDirectoryRule;
import tcdc.da4.factory.ObjectFactory;
import tcdc.da4.server.interfaces.BackupSystem;
import tcdc.da4.server.interfaces.LogEntryIdentifier;

/**
 * The real server, started through SpringServerInitializer with its real
 * contexts and a temporary user.home, driven over RMI through its BackupSystem service as the
 * console drives it; report mails go to a local SMTP server (GreenMail) on 127.0.0.1.
 */
public class JobRunTest {

    private static final long RUN_TIMEOUT_MS = 30000;

    private static File home;
    private static ProgramRun server;
    private static BackupSystem system;
    private static GreenMail smtp;

    /**
     * Starts the server as the README does, in a JVM of its own: an RMI client in this JVM keeps
     * its connections to port 1099 for a while, and a stopped in-process registry would still
     * answer on them ("no such object in table") to the next test that starts a server.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        assumeTrue("a server is already running here", ProgramRun.serverPortsFree());
        home = Files.createTempDirectory("jobrun").toFile();
        server = ProgramRun.startServer(null, new File("target", "jobrun-server.log"), (int) (RUN_TIMEOUT_MS / 1000),
                "-Duser.home=" + home, "-Dtcdc.install.dir=" + home);

        RmiProxyFactoryBean proxy = new RmiProxyFactoryBean();
        proxy.setServiceUrl("rmi://127.0.0.1:1099/BackupServer");
        proxy.setServiceInterface(BackupSystem.class);
        proxy.afterPropertiesSet();
        system = (BackupSystem) proxy.getObject();

        int smtpPort = ProgramRun.freePort();
        smtp = new GreenMail(new ServerSetup(smtpPort, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        smtp.start();
        Configuration config = system.getConfiguration();
        config.setSmtpServer("127.0.0.1:" + smtpPort);
        config.setRecipient("backup@localhost");
        config.setNotificationType(Configuration.NOTIFICATION_ALWAYS);
        system.saveConfiguration(config);

        // A rule that takes everything but *.tmp files, kept by the server as a named rule.
        List<NamedRule> rules = new ArrayList<NamedRule>(system.getNamedRules());
        rules.add(noTmpRule());
        system.replaceRules(rules, new HashMap());
    }

    @AfterClass
    public static void stopServer() throws Exception {
        if (smtp != null) {
            smtp.stop();
        }
        if (server != null) {
            // the server stops itself in its shutdown hook
            server.stop();
        }
        if (home != null) {
            ProgramRun.delete(home);
        }
        assertTrue("ports still taken after stop", ProgramRun.serverPortsFree());
    }

    /**
     * Run now copies exactly the matching files with the empty directory and the
     * link; the second, incremental run copies only the changed file; each run's log is stored and
     * its report mailed.
     */
    @Test
    public void runNowCopiesTheMatchingFilesAndIncrementalCopiesOnlyChanges() throws Exception {
        File source = new File(home, "source");
        File destination = new File(home, "destination");
        write(new File(source, "a.txt"), "alpha");
        write(new File(source, "b.doc"), "beta");
        write(new File(source, "skip.tmp"), "not copied");
        write(new File(source, "sub/c.txt"), "gamma");
        write(new File(source, "sub/skip2.tmp"), "not copied");
        assertTrue(new File(source, "empty").mkdirs());
        Files.createSymbolicLink(new File(source, "link.txt").toPath(), Paths.get("a.txt"));
        Files.createSymbolicLink(new File(source, "sublink").toPath(), Paths.get("sub"));
        // as old as a restored backup: the first run copies, the second finds them unchanged
        for (String name : new String[] { "a.txt", "b.doc", "sub/c.txt" }) {
            new File(source, name).setLastModified(System.currentTimeMillis() - 3600000);
        }

        Job job = newJob("copy", source, destination);
        job.setRecurrence(new tcdc.da4.beans.job.recurrence.Never());
        system.addJobToSystem(job);
        Job stored = storedJob("copy");

        int mails = smtp.getReceivedMessages().length;
        JobLog first = runNowAndWait(stored);
        assertEquals(Statistics.OK, first.getOverallCompletionStatistics().getStatus());

        File copied = new File(destination, source.getPath());
        assertEquals("alpha", read(new File(copied, "a.txt")));
        assertEquals("beta", read(new File(copied, "b.doc")));
        assertEquals("gamma", read(new File(copied, "sub/c.txt")));
        assertFalse(new File(copied, "skip.tmp").exists());
        assertFalse(new File(copied, "sub/skip2.tmp").exists());
        assertTrue(new File(copied, "empty").isDirectory());
        Path link = new File(copied, "link.txt").toPath();
        assertTrue(Files.isSymbolicLink(link));
        assertEquals("a.txt", Files.readSymbolicLink(link).toString());
        // a link to a directory stays a link, and is not followed
        assertEquals("sub", Files.readSymbolicLink(new File(copied, "sublink").toPath()).toString());
        assertEquals(3, first.getOverallCompletionStatistics().getActualFilesCopied());

        // The report of the run arrives by mail
        MimeMessage mail = waitForMail(mails);
        assertTrue(mail.getSubject(), mail.getSubject().contains("copy"));
        String body = GreenMailUtil.getBody(mail);
        assertTrue(body, body.contains("Report for job \"copy\"") && body.contains("Status"));

        // second run, incremental: only the changed file is copied
        long untouched = new File(copied, "b.doc").lastModified();
        write(new File(source, "a.txt"), "alpha, changed");
        new File(source, "a.txt").setLastModified(System.currentTimeMillis() + 10000);
        JobLog second = runNowAndWait(stored);
        assertEquals(Statistics.OK, second.getOverallCompletionStatistics().getStatus());
        assertEquals(1, second.getOverallCompletionStatistics().getActualFilesCopied());
        Statistics destinationStatistics = (Statistics) second.getStatisticsForDestinations().iterator().next();
        assertEquals(2, destinationStatistics.getSkippedFiles().size());
        assertEquals("alpha, changed", read(new File(copied, "a.txt")));
        assertEquals(untouched, new File(copied, "b.doc").lastModified());

        deleteJob("copy");
    }

    /**
     * A job whose daily recurrence is due runs by itself, once; its recurrence then points
     * at tomorrow.
     */
    @Test
    public void scheduledJobRunsOnceAndItsRecurrenceAdvances() throws Exception {
        File source = new File(home, "scheduled-source");
        write(new File(source, "s.txt"), "scheduled");
        Job job = newJob("scheduled", source, new File(home, "scheduled-destination"));
        job.setRecurrence(dueDaily());
        int logs = system.getLogList().size();
        long before = System.currentTimeMillis();
        system.addJobToSystem(job);

        JobLog log = waitForLog(logs);
        assertEquals("scheduled", log.getJob().getJobName());
        Daily recurrence = (Daily) waitFor("recurrence advanced", new Check<Daily>() {
            public Daily get() throws Exception {
                Daily daily = (Daily) storedJob("scheduled").getRecurrence();
                return daily.getLastOccurredOn().getTimeInMillis() >= before - 1000 ? daily : null;
            }
        });
        assertTrue(recurrence.nextOccurrence().getTimeInMillis() > System.currentTimeMillis());
        // the scheduler passes every second: no second run comes
        Thread.sleep(3000);
        assertEquals(logs + 1, system.getLogList().size());
        deleteJob("scheduled");
    }

    /**
     * A run whose source is missing fails and counts a failure; with no wait between
     * failures it is retried up to the maximum and then left; with minutes set, it waits them.
     */
    @Test
    public void failingJobCountsFailuresAndIsRetried() throws Exception {
        File missing = new File(home, "missing-source");
        Job retried = newJob("retried", missing, new File(home, "retried-destination"));
        retried.setRecurrence(dueDaily());
        ((JobImpl) retried).setMaximumFailures(2);
        ((JobImpl) retried).setTimeBetweenFailures(0);
        Job waiting = newJob("waiting", missing, new File(home, "waiting-destination"));
        waiting.setRecurrence(dueDaily());
        ((JobImpl) waiting).setTimeBetweenFailures(1);
        system.addJobToSystem(retried);
        system.addJobToSystem(waiting);

        waitFor("two failures of the retried job", new Check<Job>() {
            public Job get() throws Exception {
                Job job = storedJob("retried");
                return job.getFailuresSinceLastGoodExecution() == 2 ? job : null;
            }
        });
        Job job = waitFor("a failure of the waiting job", new Check<Job>() {
            public Job get() throws Exception {
                Job job = storedJob("waiting");
                return job.getFailuresSinceLastGoodExecution() == 1 ? job : null;
            }
        });
        Calendar now = Calendar.getInstance();
        assertFalse(job.canRunNow(now));
        Calendar later = (Calendar) now.clone();
        later.add(Calendar.MINUTE, 1);
        assertTrue(job.canRunNow(later));

        // at the maximum, and within the minute: neither runs again
        Thread.sleep(3000);
        assertEquals(2, storedJob("retried").getFailuresSinceLastGoodExecution());
        assertEquals(1, storedJob("waiting").getFailuresSinceLastGoodExecution());
        assertFalse(storedJob("retried").canRunNow(Calendar.getInstance()));
        deleteJob("retried");
        deleteJob("waiting");
    }

    /**
     * haltJob stops a long run, which ends cancelled with files left uncopied.
     */
    @Test
    public void haltStopsALongRunAsCancelled() throws Exception {
        File source = new File(home, "long-source");
        File destination = new File(home, "long-destination");
        // a few seconds of copying here, each file a request of its own
        int files = 3000;
        byte[] content = new byte[16 * 1024];
        for (int i = 0; i < files; i++) {
            File file = new File(source, "f" + i + ".bin");
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), content);
        }
        Job job = newJob("long", source, destination);
        job.setRecurrence(new tcdc.da4.beans.job.recurrence.Never());
        system.addJobToSystem(job);
        final Job stored = storedJob("long");
        int logs = system.getLogList().size();
        system.runJobNow(stored);

        final File copied = new File(destination, source.getPath());
        waitFor("the copy to start", new Check<Boolean>() {
            public Boolean get() {
                String[] names = copied.list();
                return names != null && names.length > 0 ? Boolean.TRUE : null;
            }
        });
        assertTrue(system.getOverviewModel().getRuntimeStatisticsForRunningJobs().containsKey("long"));
        system.haltJob(stored.getId());
        JobLog log = waitForLog(logs);
        assertEquals(Statistics.CANCELLED, log.getOverallCompletionStatistics().getStatus());
        assertTrue(copied.list().length < files);
        deleteJob("long");
    }

    /**
     * Each run's log is listed newest first, read back by its identifier, and trimmed to the
     * newest N.
     */
    @Test
    public void logsAreListedReadAndTrimmedToTheNewest() throws Exception {
        File source = new File(home, "logged-source");
        write(new File(source, "l.txt"), "logged");
        Job job = newJob("logged", source, new File(home, "logged-destination"));
        job.setRecurrence(new tcdc.da4.beans.job.recurrence.Never());
        system.addJobToSystem(job);
        Job stored = storedJob("logged");
        runNowAndWait(stored);
        runNowAndWait(stored);
        runNowAndWait(stored);

        List<LogEntryIdentifier> list = system.getLogList();
        assertTrue(list.size() >= 3);
        for (int i = 1; i < list.size(); i++) {
            assertTrue(Long.parseLong(list.get(i - 1).getIdentifier()) > Long.parseLong(list.get(i).getIdentifier()));
        }
        JobLog newest = system.getLog(list.get(0).getIdentifier());
        assertEquals("logged", newest.getJob().getJobName());
        assertTrue(list.get(0).getReadableName().length() > 0);

        system.keepLogs(2);
        List<LogEntryIdentifier> kept = system.getLogList();
        assertEquals(2, kept.size());
        assertEquals(list.get(0).getIdentifier(), kept.get(0).getIdentifier());
        assertEquals(list.get(1).getIdentifier(), kept.get(1).getIdentifier());
        deleteJob("logged");
    }

    /**
     * No report with "never"; with "on warnings" none for a good run and one for a failed
     * run.
     */
    @Test
    public void reportMailFollowsTheNotificationType() throws Exception {
        File source = new File(home, "mailed-source");
        write(new File(source, "m.txt"), "mailed");
        Job good = newJob("mailed", source, new File(home, "mailed-destination"));
        good.setRecurrence(new tcdc.da4.beans.job.recurrence.Never());
        Job bad = newJob("unmailed", new File(home, "mailed-missing"), new File(home, "mailed-destination"));
        bad.setRecurrence(new tcdc.da4.beans.job.recurrence.Never());
        system.addJobToSystem(good);
        system.addJobToSystem(bad);
        Configuration config = system.getConfiguration();
        try {
            config.setNotificationType(Configuration.NOTIFICATION_NEVER);
            system.saveConfiguration(config);
            int mails = smtp.getReceivedMessages().length;
            runNowAndWait(storedJob("unmailed"));
            assertEquals(mails, smtp.getReceivedMessages().length);

            config.setNotificationType(Configuration.NOTIFICATION_UPON_WARNING);
            system.saveConfiguration(config);
            runNowAndWait(storedJob("mailed"));
            assertEquals(mails, smtp.getReceivedMessages().length);
            JobLog failed = runNowAndWait(storedJob("unmailed"));
            assertEquals(Statistics.FAILURE, failed.getOverallCompletionStatistics().getStatus());
            String errors = String.valueOf(failed.getOverallCompletionStatistics().getErrors());
            assertTrue(errors, errors.contains("does not exist"));
            MimeMessage mail = waitForMail(mails);
            assertTrue(mail.getSubject(), mail.getSubject().contains("unmailed"));
        } finally {
            config.setNotificationType(Configuration.NOTIFICATION_ALWAYS);
            system.saveConfiguration(config);
        }
        deleteJob("mailed");
        deleteJob("unmailed");
    }

    // ------------------------------------------------------------------ helpers

    private static NamedRule noTmpRule() throws Exception {
        return new NamedRule("NoTmp", new ObjectFactory().getStatement("include all exclude if extension equals \"tmp\""));
    }

    /** A job from source to destination on this host, with the NoTmp rule. */
    private static Job newJob(String name, File source, File destination) throws Exception {
        InetAddress localhost = InetAddress.getLocalHost();
        SingleDirectoryRule rule = new SingleDirectoryRule(URIFactory.getFactory().constructURIForPath(localhost,
                source.getPath()));
        rule.addNamedRule(noTmpRule());
        JobImpl job = new JobImpl();
        job.setJobName(name);
        job.getRules().add(rule);
        job.addDestination(new MutableURI(URIFactory.getFactory().constructURIForPath(localhost,
                destination.getPath())));
        return job;
    }

    /** Daily at two minutes ago, last run a day and three minutes ago: due now. */
    private static Daily dueDaily() {
        Daily daily = new Daily();
        daily.setRecurrenceInterval(1);
        Calendar time = Calendar.getInstance();
        time.add(Calendar.MINUTE, -2);
        daily.setTime(time);
        Calendar last = Calendar.getInstance();
        last.add(Calendar.DAY_OF_MONTH, -1);
        last.add(Calendar.MINUTE, -3);
        daily.setLastOccurredOn(last);
        return daily;
    }

    private static Job storedJob(String name) throws Exception {
        for (Job job : system.getJobs()) {
            if (name.equals(job.getJobName())) {
                return job;
            }
        }
        throw new AssertionError("no job " + name);
    }

    private static void deleteJob(String name) throws Exception {
        List<Job> jobs = new ArrayList<Job>();
        jobs.add(storedJob(name));
        system.deleteJobs(jobs);
    }

    private static JobLog runNowAndWait(Job job) throws Exception {
        int logs = system.getLogList().size();
        system.runJobNow(job);
        JobLog log = waitForLog(logs);
        assertEquals(job.getJobName(), log.getJob().getJobName());
        waitForEndOfRun(job.getJobName());
        return log;
    }

    /** Waits for a log beyond the given count, and gives the newest. */
    private static JobLog waitForLog(final int logs) throws Exception {
        return waitFor("a new job log", new Check<JobLog>() {
            public JobLog get() throws Exception {
                List<LogEntryIdentifier> list = system.getLogList();
                // null while the newest log is still being written
                return list.size() > logs ? system.getLog(list.get(0).getIdentifier()) : null;
            }
        });
    }

    /** Waits until the overview no longer shows the job running: it can be run again. */
    private static void waitForEndOfRun(final String name) throws Exception {
        waitFor("the end of the run of " + name, new Check<Boolean>() {
            public Boolean get() {
                return system.getOverviewModel().getRuntimeStatisticsForRunningJobs().containsKey(name) ? null
                        : Boolean.TRUE;
            }
        });
    }

    private static MimeMessage waitForMail(final int mails) throws Exception {
        return waitFor("a report mail", new Check<MimeMessage>() {
            public MimeMessage get() {
                MimeMessage[] received = smtp.getReceivedMessages();
                return received.length > mails ? received[received.length - 1] : null;
            }
        });
    }

    private interface Check<T> {
        /** The awaited value, or null while it is not there. */
        T get() throws Exception;
    }

    private static <T> T waitFor(String what, Check<T> check) throws Exception {
        long end = System.currentTimeMillis() + RUN_TIMEOUT_MS;
        while (System.currentTimeMillis() < end) {
            T value = check.get();
            if (value != null) {
                return value;
            }
            Thread.sleep(200);
        }
        fail("timed out waiting for " + what);
        return null;
    }

    private static void write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(Charset.forName("UTF-8")));
    }

    private static String read(File file) throws IOException {
        assertNotNull(file);
        return new String(Files.readAllBytes(file.toPath()), Charset.forName("UTF-8"));
    }
}
