package tcdc.da4.server.ejb.services;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.log4j.Logger;

import tcdc.da4.beans.job.JobCompletedHandler;
import tcdc.da4.beans.job.JobMonitorSlot;
import tcdc.da4.beans.job.statistics.JobLog;
import tcdc.da4.beans.job.statistics.Statistics;
import tcdc.da4.server.Configuration;
import tcdc.da4.server.PrevalentSystem;
import tcdc.da4.server.ejb.transactions.JobCompletedTransaction;
import tcdc.da4.server.interfaces.LogEntryIdentifier;
import tcdc.da4.server.interfaces.Logging;
import tcdc.da4.server.interfaces.MessagingService;

/**
 * Records a run that the job monitor has seen complete: the stored job's recurrence and failure
 * counters are updated, the job log is stored and announced on "ServerLog", and the report mail
 * goes out as the server configuration asks. A run whose log reports a failure counts as failed.
 */
public class RecordingCompletedHandler implements JobCompletedHandler {

    private static final Logger logger = Logger.getLogger(RecordingCompletedHandler.class);

    private final PrevalentSystem prevayler;
    private final Logging logging;
    private final MessagingService messaging;

    public RecordingCompletedHandler(PrevalentSystem prevayler, Logging logging, MessagingService messaging) {
        this.prevayler = prevayler;
        this.logging = logging;
        this.messaging = messaging;
    }

    /**
     * Each step is tried on its own, so a failure in one (e.g. no mail server) still leaves the
     * others done; nothing is thrown back to the monitor.
     */
    public void complete(JobMonitorSlot slot) {
        JobLog jobLog = slot.getJobLog();
        String status = jobLog.getOverallCompletionStatistics().getStatus();
        logger.info("Job " + slot.getJob().getJobName() + " completed, status: " + status);
        try {
            prevayler.execute(new JobCompletedTransaction(slot.getJob().getId(),
                    !Statistics.FAILURE.equals(status), System.currentTimeMillis()));
        } catch (Throwable t) {
            logger.error("Unable to record the completion of job " + slot.getJob().getJobName(), t);
        }
        try {
            LogEntryIdentifier entry = logging.addLog(jobLog);
            messaging.sendMessage("ServerLog", entry);
        } catch (Throwable t) {
            logger.error("Unable to store or announce the log of job " + slot.getJob().getJobName(), t);
        }
        try {
            sendReport(jobLog, status, prevayler.getServerData().getConfiguration());
        } catch (Throwable t) {
            logger.error("Unable to send the report mail for job " + slot.getJob().getJobName(), t);
        }
    }

    /**
     * Sends the report when the notification type is "always", or "on warnings" and the run was
     * not OK. The SMTP server may be given as host or host:port; the recipient (one address or a
     * comma separated list) is also the sender.
     */
    private void sendReport(JobLog jobLog, String status, Configuration config) throws Exception {
        int type = config.getNotificationType();
        if (type == Configuration.NOTIFICATION_NEVER
                || (type == Configuration.NOTIFICATION_UPON_WARNING && Statistics.OK.equals(status))) {
            return;
        }
        if (isBlank(config.getSmtpServer()) || isBlank(config.getRecipient())) {
            logger.warn("No report mail sent: the SMTP server or the recipient is not set");
            return;
        }
        Properties properties = new Properties();
        String[] hostAndPort = config.getSmtpServer().trim().split(":");
        properties.put("mail.smtp.host", hostAndPort[0]);
        if (hostAndPort.length > 1) {
            properties.put("mail.smtp.port", hostAndPort[1]);
        }
        properties.put("mail.smtp.connectiontimeout", "30000");
        properties.put("mail.smtp.timeout", "30000");
        InternetAddress[] recipients = InternetAddress.parse(config.getRecipient());
        MimeMessage message = new MimeMessage(Session.getInstance(properties));
        message.setFrom(recipients[0]);
        message.setRecipients(Message.RecipientType.TO, recipients);
        message.setSubject("Backup job " + jobLog.getJob().getJobName() + ": " + status);
        message.setText(jobLog.transform(config));
        Transport.send(message);
        logger.info("Report mail for job " + jobLog.getJob().getJobName() + " sent to " + config.getRecipient());
    }

    private boolean isBlank(String value) {
        return value == null || value.trim().length() == 0;
    }
}
