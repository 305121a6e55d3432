package tcdc.da4.factory;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.MessageProducer;
import javax.jms.ObjectMessage;
import javax.jms.Session;

import org.apache.log4j.Logger;

import tcdc.da4.server.interfaces.MessagingService;
import tcdc.da4.util.DefaultSubjectImpl;
import tcdc.da4.util.Observer;

/**
 * RemoteAgent specific interface to JMS
 * 
 */
public class JMSMessagingServices extends DefaultSubjectImpl implements MessagingService
{
    /**
     * The logger for this class
     */
    private static final Logger log = Logger.getLogger(JMSMessagingServices.class);
    /**
     * A map to hold all the JMS consumers for topics and queues
     */
    protected Map<Object, Map<Object, MessageConsumer>> consumerMap = new HashMap<Object, Map<Object, MessageConsumer>>();
    /**
     * A map containing the notification producers By topicName
     */
    private Map<Object, MessageProducer> producers = new HashMap<Object, MessageProducer>();
    /**
     * A reference to the connection factory
     */
    private final ConnectionFactory connectionFactory;
    /**
     * again, a reference to the (JMS) connection
     */
    private Connection connection;
    /**
     * and to the (JMS) session
     */
    private Session session;

    /**
     * Creates an instance that will act upon the given connection factory
     * 
     * @param connectionFactory the connection factory to act upon
     */
    public JMSMessagingServices(ConnectionFactory connectionFactory)
    {
        // Only stores the factory. No connection or session exists until initialize() or the first
        // call that needs one.
        this.connectionFactory = connectionFactory;
    } // end constructor

    /**
     * Opens the connection and the shared session up front. A JMSException is rethrown unchecked,
     * so callers declare nothing.
     */
    public void initialize()
    {
        try
        {
            // sets up the connection and the session
            getConnection();
            getSession();
        } // end try
        catch (final JMSException e)
        {
            throw new RuntimeException(e);
        } // end catch

    } // end initialize

    /**
     * Checks if there is a current session and if not, creates one. If there is, returns it
     * 
     * @return the session
     * @throws JMSException should that occur
     */
    private Session getSession() throws JMSException
    {
        // One non-transacted, auto-acknowledge session is created lazily. It is then shared by
        // every cached producer and every listener consumer.
        if (session == null)
        {
            session = getConnection().createSession(false, Session.AUTO_ACKNOWLEDGE);
        } // end if
        return session;
    } // end getSession

    /**
     * If there is a current connection, returns it. Otherwise it creates a new one
     * 
     * @return the connection
     * @throws JMSException should that occur
     */
    private Connection getConnection() throws JMSException
    {
        // The connection is started as soon as it is created. Consumers on it receive nothing
        // until start() is called.
        if (connection == null)
        {
            connection = connectionFactory.createConnection();
            // A lost broker is reported here only: sends on the dead connection may still pass.
            connection.setExceptionListener(new ExceptionListener()
            {
                public void onException(JMSException e)
                {
                    log.warn("Messaging connection failed", e);
                    doNotify(JMSMessagingServices.this, e);
                }
            });
            connection.start();
        } // end if
        return connection;
    } // end getConnection

    /**
     * Teardown runs in a fixed order: consumers, then producers, then session, then connection.
     * Both maps are emptied, so later attach and send calls build fresh ones.
     */
    public void uninitialize()
    {
        try
        {
            // remove the notification listeners and close their subscriptions
            for (final Map listenerMap : consumerMap.values())
            {
                for (final Iterator iterator = listenerMap.values().iterator(); iterator.hasNext();)
                {
                    final MessageConsumer consumer = (MessageConsumer) iterator.next();
                    consumer.close();
                } // end for
                listenerMap.clear();
            } // end for
            consumerMap.clear(); // remove all the listeners/subscribers

            // close all remaining producers
            for (final MessageProducer producer : producers.values())
            {
                producer.close();
            } // end for
            producers.clear();

            // close the session and associated
            if (connection != null)
            {
                // The session is closed before the connection. Clearing the field lets
                // getSession() create a new one on the next use.
                getSession().close();
                session = null;
                // now close the JMS connection
                try
                {
                    // A failure to stop or close is ignored, so the field below is still cleared
                    // and the next getConnection() opens a new connection.
                    getConnection().stop();
                    getConnection().close();
                } // end try
                catch (final JMSException jme)
                {
                    // do nothing
                } // end catch
                connection = null;
            } // end if
        } // end try
        catch (final Throwable t)
        {
            // Any failure, including one from closing a consumer or producer, is rethrown
            // unchecked. Entries and fields already cleared stay cleared.
            throw new RuntimeException(t);
        } // end catch
    } // end uninitialize

    /**
     * Both fields are set lazily. This is false before initialize() or first use, and again after
     * uninitialize().
     */
    public boolean isConnected()
    {
        return (connection != null) && (session != null);
    } // end isConnected

    /**
     * Attach a failure listener
     * 
     * @param observer the object to notify should something go wrong
     */
    public void attachFailureListener(Observer observer)
    {
        // Observers are notified synchronously by sends that fail and by request/reply calls that
        // fail or time out, and on the connection's own thread when the connection fails.
        addObserver(observer);
    } // end attachFailureListener

    /**
     * Detach a failure listener
     * 
     * @param observer the object to remove from the list to notify
     */
    public void detachFailureListener(Observer observer)
    {
        removeObserver(observer);
    } // end detachFailureListener

    /**
     * Send a one-way
     * 
     * @see {@link MessagingService#sendMessage(String, Serializable)}
     */
    public void sendMessage(String destinationName, Serializable message) throws MessagingException
    {
        // No string properties are set. The name goes through getProducerFor(String), which always
        // resolves it as a topic.
        sendMessage(destinationName, message, null);
    } // end sendMessage

    /**
     * Send a one-way to a destination
     * 
     * @see {@link MessagingService#sendMessage(String, Serializable)}
     */
    public void sendMessage(Destination destination, Serializable message) throws MessagingException
    {
        try
        {
            // Producers are cached by the Destination object itself. Reuse depends on that
            // object's equals and hashCode.
            final MessageProducer producer = getProducerFor(destination);
            final Message objMessage = getSession().createObjectMessage(message);
            producer.send(objMessage);
        } // end try
        catch (final Exception jmsError)
        {
            // send out a synchronous notification that
            // we couldn't connect
            doNotify(this, jmsError);
            // Observers are told before the exception is thrown, on this thread.
            throw new MessagingException("Error sending message", jmsError);
        } // end catch

    } // end sendMessage

    /**
     * Send a one way
     * 
     * @see {@link MessagingService#sendMessage(String, Serializable)}
     */
    public void sendMessage(String destinationName, Serializable message, Map stringProperties)
        throws MessagingException
    {
        try
        {
            // The producer is cached under the name and always targets a topic of that name.
            final MessageProducer producer = getProducerFor(destinationName);
            // send the message, by first creating an object message
            final Message objMessage = getSession().createObjectMessage(message);
            // copy in any properties
            copyPropertiesToMessage(stringProperties, objMessage);
            // now send it
            producer.send(objMessage);
        } // end try
        catch (final Exception jmsError)
        {
            // send out a synchronous notification that
            // we couldn't connect
            doNotify(this, jmsError);
            throw new MessagingException("Error sending message", jmsError);
        } // end catch
    } // end sendMessage

    /**
     * Gets okayed the producer for a given destination
     * 
     * @param destinationName the name of the queue or topic to look for an existing producer for
     * @return a message producer that can operate upon the givent topic or queue
     * @throws JMSException should that occur
     */
    private MessageProducer getProducerFor(String destinationName) throws JMSException
    {
        // The producers map holds both String and Destination keys. A name is looked up only as a
        // String, never matched to an equal Destination.
        if (producers.containsKey(destinationName))
        {
            return producers.get(destinationName);
        } // end if
        // ok, none available already, so create a new one
        final MessageProducer producer = getSession().createProducer(createDestination(destinationName, true));
        // The cached producer stays open until uninitialize().
        producers.put(destinationName, producer);
        return producer;
    } // end getProducerFor

    /**
     * Gets okayed the producer for a given destination
     * 
     * @param destination the queue or topic to look for an existing producer for
     * @return a message producer that can operate upon the givent topic or queue
     * @throws JMSException should that occur
     */
    private MessageProducer getProducerFor(Destination destination) throws JMSException
    {
        if (producers.containsKey(destination))
        {
            return producers.get(destination);
        } // end if
        // ok, none available already, so create a new one
        final MessageProducer producer = getSession().createProducer(destination);
        producers.put(destination, producer);
        return producer;
    } // end getProducerFor

    /**
     * Copies in properties from a Map into a JMS Message
     * 
     * @param stringProperties the property map of strings
     * @param objMessage the message to copy in
     * @throws JMSException should that occur
     */
    private void copyPropertiesToMessage(Map stringProperties, final Message objMessage)
        throws JMSException
    {
        // A null map means the message carries no extra properties.
        if (stringProperties != null)
        {
            final Iterator propertyNames = stringProperties.keySet().iterator();
            while (propertyNames.hasNext())
            {
                // add the property, if it exists, to the
                // list of message properties
                final String keyName = propertyNames.next().toString();
                // The value is looked up by the key's toString(). A key that is not a String, or a
                // key mapped to null, throws NullPointerException here. The sending method reports
                // it as a MessagingException.
                final String value = stringProperties.get(keyName).toString();
                objMessage.setStringProperty(keyName, value);
                log.info("Added " + keyName + " = " + value + " to property list");
            } // end while
        } // end if
    } // end copyPropertiesToMessage

    /**
     * Sends a message on the given queueName, and waits for the reply for the given amount of time
     * 
     * @param queueName the name of the queue to send the message to
     * @param message the message to send
     * @param timeout how long to wait for a reply, in milliseconds
     * @return the object carried by the reply
     * @throws MessagingException if sending fails or no reply arrives in time
     */
    public Object sendMessageAwaitReply(String queueName, Serializable message, long timeout)
        throws MessagingException
    {
        // Request/reply: the request is built on the shared session. The reply is read on its own
        // session from a temporary queue tied to this connection.
        try
        {
            // get a session of our very own
            // so that we can allow the other side to respond (!)
            final ObjectMessage objMsg = getSession().createObjectMessage(message);
            // create the receive session
            final Session receiveSession = getConnection().createSession(false, Session.AUTO_ACKNOWLEDGE);
            // The consumer exists before the request is sent, so a fast reply is not missed.
            final Destination replyDest = receiveSession.createTemporaryQueue();
            final MessageConsumer consumer = receiveSession.createConsumer(replyDest);
            objMsg.setJMSReplyTo(replyDest);

            // now send a message to the given queue
            try
            {
                // The target is always resolved as a queue. A send failure is only logged, and the
                // method still waits, so it surfaces as a timeout.
                final Destination queue = createDestination(queueName, false);
                // create a producer for this destination
                final MessageProducer producer = getSession().createProducer(queue);
                // A fresh producer is used for each request and closed at once. It is never put in
                // the producers cache.
                producer.send(queue, objMsg);
                producer.close();
            } // end try
            catch (final Throwable t)
            {
                log.error("Error sending message", t);
            } // end catch

            // let's now wait for that elusive reply
            long now = System.currentTimeMillis();
            try
            {
                // The loop polls in 50 ms slices until the timeout has elapsed. For example, 1000
                // ms allows about 20 receives. A timeout of 0 or less skips the loop entirely.
                // Replies that are not ObjectMessages are dropped, and waiting continues.
                while (System.currentTimeMillis() - now < timeout)
                {
                    // see if we have something in our queue of reply
                    final Message receivedMessage = consumer.receive(50);
                    if ((receivedMessage != null) && (receivedMessage instanceof ObjectMessage))
                    {
                        final ObjectMessage objMessage = (ObjectMessage) receivedMessage;
                        return objMessage.getObject();
                    } // end if
                } // end while
                // if we drop out there, we timed out
                // so send out a synchronous notification that
                // we couldn't connect
                doNotify(this, null);
                // Observers see null here. The outer catch then notifies them again with this
                // exception and wraps it in a second MessagingException.
                throw new MessagingException("Timeout while waiting for response from receiver");
            } // end try
            finally
            {
                // close up our session
                if (consumer != null)
                {
                    // Closing the receive session also ends its use of the temporary queue. This
                    // runs on both reply and timeout.
                    consumer.close();
                } // end if
                if (receiveSession != null)
                {
                    receiveSession.close();
                } // end if
            } // end finally
        } // end try
        catch (final Exception ex)
        {
            // send out a synchronous notification that
            // we couldn't connect
            doNotify(this, ex);
            throw new MessagingException("Unable to send message to " + queueName, ex);
        } // end catch
    } // end sendMessageAwaitReply

    /**
     * Adds a [potentially non-local] MessageListener to the given topic
     * 
     * @see {@link MessagingService#attachListener(String, MessageListener, boolean)}
     */
    public void attachListener(String destinationName, MessageListener listener, boolean nonLocal)
        throws MessagingException
    {
        // Defaults the destination kind to topic.
        attachListener(destinationName, listener, nonLocal, true);
    } // end attachListener

    public void attachListener(String destinationName, MessageListener listener)
        throws MessagingException
    {
        // nonLocal is true, so messages sent over this same connection are not delivered to this
        // listener.
        attachListener(destinationName, listener, true);
    } // end attachListener


    /**
     * A name and listener pair already recorded is ignored. The check is by name only, whatever
     * isTopic says.
     */
    public void attachListener(String destinationName, MessageListener listener, boolean nonLocal,
                               boolean isTopic) throws MessagingException
    {
        // if there's already a subscription, then suppress
        if (alreadySubscribed(destinationName, listener))
        {
            log.info("Not attaching " + listener
                     + " again, because it is already listening to " + destinationName);
            return;
        } // end if
        try
        {
            final Destination destination = createDestination(destinationName, isTopic);
            final MessageConsumer consumer = getSession().createConsumer(destination, null, nonLocal);
            // Delivery is asynchronous through the shared session's delivery thread. No message
            // selector is applied.
            consumer.setMessageListener(listener);
            // Recorded so removeListener() and uninitialize() can close this consumer.
            addSubscription(destinationName, listener, consumer);
        } // end try
        catch (final Exception ex)
        {
            throw new MessagingException("Unable to attach as a listener to " + destinationName, ex);
        } // end catch
    } // end attachListener

    /**
     * Creates and returns either a topic or a queue (as a Destination)
     * 
     * @param destinationName the name of the topic or queue
     * @param isTopic if true, then creates and returns a topic, else a queue
     * @return the created destination, of type topic or queue
     * @throws JMSException should that occur
     */
    private Destination createDestination(String destinationName, boolean isTopic)
        throws JMSException
    {
        // Both branches use the shared session. The name becomes either a topic or a queue with
        // that exact name.
        final Object destination;
        if (isTopic)
        {
            destination = getSession().createTopic(destinationName);
        } // end if
        else
        {
            destination = getSession().createQueue(destinationName);
        } // end if
        return (Destination) destination;
    } // end createDestination

    /**
     * Adds a subscription for a MessageListener to a particular topic
     * 
     * @param topicName the name of the topic or queue subscribed to
     * @param listener the listener being subscribed
     * @param consumer the consumer delivering messages to the listener
     */
    private void addSubscription(String topicName, MessageListener listener,
                                 MessageConsumer consumer)
    {
        // now update our subscription map
        if (!consumerMap.containsKey(topicName))
        {
            // The inner map is keyed by listener and is created on the first subscription to a
            // name.
            log.info("Creating a new subscriber map for listeners of: " + topicName);
            consumerMap.put(topicName, new HashMap<Object, MessageConsumer>());
        } // end if
        // now add it
        final Map<Object, MessageConsumer> listenerMap = consumerMap.get(topicName);
        if (!listenerMap.containsKey(listener))
        {
            log.info("Added subscription to "
                     + topicName
                     + " for "
                     + listener
                     + " using subscriber "
                     + consumer);
            // An existing entry is kept, so a second consumer for the same pair is never recorded.
            listenerMap.put(listener, consumer);
        }
    } // end addSubscription

    /**
     * Removes the given object's subscription, if it exists
     * 
     * @see {@link MessagingService#removeListener(String, MessageListener)}
     */
    public void removeListener(String topicName, MessageListener listener)
        throws MessagingException
    {
        try
        {
            // assert that there is a subscription, and, if so, remove it
            if (alreadySubscribed(topicName, listener))
            {
                // The consumer is closed before its entry is removed. The inner map stays in
                // consumerMap even when it becomes empty.
                log.info("Removing subscription to " + topicName + " for " + listener);
                final Map<Object, MessageConsumer> listenerMap = consumerMap.get(topicName);
                // get the subscriber code
                final MessageConsumer consumer = listenerMap.get(listener);
                consumer.close();
                listenerMap.remove(listener);
                log.info("Removed subscription to " + topicName);
            } // end if
            else
            {
                log.info("Not removing " + listener + ", as is not subscribed to " + topicName);
            } // end else
        } // end try
        catch (final JMSException ex)
        {
            throw new MessagingException(
                                         "Unable to remove as a listener ("
                                                 + listener
                                                 + ") to topic "
                                                 + topicName,
                                         ex);
        } // end catch
    } // end removeListener

    /**
     * @param topicName the name of the topic or queue
     * @param listener the listener to look for
     * @return true if there is a subscription
     */
    protected boolean alreadySubscribed(final String topicName, MessageListener listener)
    {
        // Matches on name and listener only. A topic and a queue with the same name share one
        // entry.
        if (consumerMap.containsKey(topicName))
        {
            final Map listenerMap = consumerMap.get(topicName);
            return listenerMap.containsKey(listener);
        } // end if
        else
        {
            return false;
        }
    } // end alreadySubcribed
}
