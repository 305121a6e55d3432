package tcdc.da4.factory;

import tcdc.da4.PlasticineException;

/**
 * RemoteObjectException.java
 */
public class RemoteObjectException extends PlasticineException
{
    /** explicit serial version id */
    private static final long serialVersionUID = 1L;

    /**
     * @see tcdc.da4.PlasticineException#PlasticineException(java.lang.String)
     */
    public RemoteObjectException(String msg)
    {
        // Carries only a message, with no underlying cause.
        super(msg);
    } // end constructor

    /**
     * @see tcdc.da4.PlasticineException#PlasticineException(java.lang.String, java.lang.Throwable)
     */
    public RemoteObjectException(String msg, Throwable cause)
    {
        // Keeps the underlying failure as the cause.
        super(msg, cause);
    } // end constructor

} // end class RemoteObjectException
