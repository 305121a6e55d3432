/*
 * Checked failure raised while evaluating a rule against a file, carrying a message and an
 * optional cause.
 */
package tcdc.da4.beans.rules;

import tcdc.common.exception.CommonException;

public class EvaluationException extends CommonException
{
    private static final long serialVersionUID = 1L;

    public EvaluationException(String msg) {
        super(msg);
    }

    public EvaluationException(final String message,final Throwable cause) {
        super(message,cause);
    }
}
