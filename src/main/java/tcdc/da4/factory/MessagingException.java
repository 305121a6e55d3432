package tcdc.da4.factory;

import tcdc.common.factory.FactoryException;

/**
 * MessagingException.java
 */
public class MessagingException extends FactoryException
{
    /**
     * explicit serial version id
     */
    private static final long serialVersionUID = 1L;

    /**
     * @see {@link tcdc.common.factory.FactoryException#FactoryException(String)}
     */
    public MessagingException(String msg)
    {
        // Every send, reply and listener failure in JMSMessagingServices is reported as this type.
        super(msg);
    } // end constructor

    /**
     * @see {@link tcdc.common.factory.FactoryException#FactoryException(String, Throwable)}
     */
    public MessagingException(String msg, Throwable cause)
    {
        // Keeps the underlying JMS or runtime failure as the cause.
        super(msg, cause);
    } // end constructor
} // end class MessagingException
