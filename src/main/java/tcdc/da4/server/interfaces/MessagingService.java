package tcdc.da4.server.interfaces;

import java.io.Serializable;
import java.util.Map;

import javax.jms.Destination;
import javax.jms.MessageListener;

import tcdc.common.factory.FactoryException;
import tcdc.da4.factory.MessageTimeoutException;
import tcdc.da4.factory.MessagingException;
import tcdc.da4.util.Observer;

/**
 * Sends JMS messages and attaches listeners to named queues or topics.
 */
public interface MessagingService {

    public void sendMessage(final String destinationName, final Serializable message, final Map headers) throws MessagingException;
    public void sendMessage(final String destinationName, final Serializable message) throws MessagingException;
    public void sendMessage(Destination removeEnd, final Serializable payload) throws MessagingException;
    /**
     * Blocks for at most timeoutMilliseconds. MessageTimeoutException signals that no reply came
     * in time.
     */
    public Object sendMessageAwaitReply(final String destination, final Serializable message, final long timeoutMilliseconds) throws MessagingException, MessageTimeoutException;
    public void attachListener(final String queueName, final MessageListener listener) throws MessagingException;
    public void attachListener(String queueOrTopicName, MessageListener listener, boolean useTransactions) throws MessagingException;
    /**
     * The two flags choose transacted and auto-acknowledged consumption.
     */
    public void attachListener(String queueOrTopicName, MessageListener listener, boolean useTransactions, boolean autoAcknowledge) throws MessagingException;
    public void removeListener(final String queueName, final MessageListener listener) throws MessagingException;    

    public void uninitialize() throws FactoryException;
    /**
     * initialize and uninitialize form the service's lifecycle.
     */
    public void initialize() throws FactoryException;
    
    /**
     * A MessageService can attach a listener to be notified when the underlying
     * network connection fails
     * @param observer
     */
    public void attachFailureListener(final Observer observer);
    
    /**
     * Removes a failure listener
     * @param observer
     */
    public void detachFailureListener(final Observer observer);

    /**
     * Connectedness can obviously change, but at any point in 
     * time we can ask whether we have a working connection.
     * @return
     */
    public boolean isConnected();

}
