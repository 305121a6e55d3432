package tcdc.da4.factory;

import tcdc.common.exception.CommonException;

/**
 * LookupException.java
 */
public class LookupException extends CommonException
{
    /** explicit serial version id */
    private static final long serialVersionUID = 1L;

    /**
     * @see {@link tcdc.common.exception.CommonException#CommonException(java.lang.String)}
     */
    public LookupException(String msg)
    {
        // Carries only a message, with no underlying cause.
        super(msg);
    } // end constructor

    /**
     * @see {@link tcdc.common.exception.CommonException#CommonException(java.lang.String, java.lang.Throwable)}
     */
    public LookupException(String msg, Throwable cause)
    {
        // Keeps the underlying failure as the cause.
        super(msg, cause);
    } // end constructor
} // end class LookupException
