/*
 * Checked job failure built on CommonException, with a message and an optional cause.
 */
package tcdc.da4.beans.job;

import tcdc.common.exception.CommonException;

public class JobException extends CommonException {

    private static final long serialVersionUID = 1L;

    public JobException(String msg) {
        super(msg);
    }

    public JobException(String s, Throwable t) {
        super(s,t);
    }

}
