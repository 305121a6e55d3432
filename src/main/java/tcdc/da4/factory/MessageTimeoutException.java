package tcdc.da4.factory;

/**
 * MessageTimeoutException.java
 */
public class MessageTimeoutException extends MessagingException
{
    /** explicit serial version id */
    private static final long serialVersionUID = 1L;

    /**
     * @see {@link MessagingException#MessagingException(java.lang.String)}
     */
    public MessageTimeoutException(String msg)
    {
        // Being a MessagingException, it is also caught by any handler for MessagingException.
        super(msg);
    } // end constructor

    /**
     * @see {@link MessagingException#MessagingException(java.lang.String, java.lang.Throwable)}
     */
    public MessageTimeoutException(String msg, Throwable cause)
    {
        // Keeps the underlying failure as the cause.
        super(msg, cause);
    } // end constructor
} // end class MessageTimeoutException
