package tcdc.da4.server.jms;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.JMSException;
import javax.jms.MessageProducer;
import javax.jms.Session;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.spi.ErrorCode;
import org.apache.log4j.spi.LoggingEvent;

/**
 * A log4j appender that publishes each logging event, as an ObjectMessage holding the
 * LoggingEvent, on a JMS topic ("ServerLog" by default) for the console's server log view.
 * It uses a connection of its own from the given connection factory, opened on the first event.
 * Events logged while an event is being sent on the same thread (by the messaging code itself)
 * are dropped.
 */
public class JMSAppender extends AppenderSkeleton {

    private static final ThreadLocal<Boolean> sending = new ThreadLocal<Boolean>();

    private ConnectionFactory connectionFactory;
    private String topicName = "ServerLog";
    private Connection connection;
    private Session session;
    private MessageProducer producer;

    public void setConnectionFactory(ConnectionFactory connectionFactory) {
        this.connectionFactory = connectionFactory;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    protected void append(LoggingEvent event) {
        if (sending.get() != null || connectionFactory == null) {
            return;
        }
        sending.set(Boolean.TRUE);
        try {
            // fix the lazily made parts of the event before it leaves this thread
            event.getThreadName();
            event.getNDC();
            event.getMDCCopy();
            event.getRenderedMessage();
            event.getThrowableStrRep();
            if (producer == null) {
                connection = connectionFactory.createConnection();
                session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
                producer = session.createProducer(session.createTopic(topicName));
            }
            producer.send(session.createObjectMessage(event));
        } catch (Exception e) {
            errorHandler.error("Unable to send a log event to topic " + topicName, e, ErrorCode.WRITE_FAILURE);
            disconnect();
        } finally {
            sending.remove();
        }
    }

    /**
     * Stops the appender and closes its connection (Spring destroy-method).
     */
    public synchronized void close() {
        closed = true;
        disconnect();
    }

    /**
     * Closes the connection; the next event opens a new one.
     */
    private void disconnect() {
        Connection toClose = connection;
        connection = null;
        session = null;
        producer = null;
        if (toClose != null) {
            try {
                toClose.close();
            } catch (JMSException e) {
                errorHandler.error("Unable to close the JMS connection", e, ErrorCode.CLOSE_FAILURE);
            }
        }
    }

    public boolean requiresLayout() {
        return false;
    }
}
