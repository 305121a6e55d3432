/*
 * Exception type for tcdc.da4 code, carrying a message and, through the second constructor, an
 * underlying cause.
 */
package tcdc.da4;

import tcdc.common.exception.CommonException;

public class PlasticineException extends CommonException {
    private static final long serialVersionUID = 1L;

    public PlasticineException( String msg ) {
        super( msg );
    }

    public PlasticineException( String par1, Throwable par2 ) {
        super( par1, par2 );
    }
}
