package tcdc.common.beans.descriptor;

import tcdc.common.exception.CommonException;

/**
 * Raised when a descriptor or a set of commands fails its test.
 */
public class TestException extends CommonException {

    private static final long serialVersionUID = 1L;

    public TestException(String message) {
        super(message);
    }

    public TestException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * This exception's message and that of each cause below it, one a line.
     */
    public String collateMessages() {
        StringBuffer buffer = new StringBuffer();
        for (Throwable t = this; t != null; t = t.getCause()) {
            if (t.getMessage() != null) {
                if (buffer.length() > 0) {
                    buffer.append('\n');
                }
                buffer.append(t.getMessage());
            }
            if (t.getCause() == t) {
                break;
            }
        }
        return buffer.toString();
    }
}
