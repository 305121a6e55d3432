package tcdc.da4.console.gui.components.browser;

import tcdc.common.exception.CommonException;

/**
 * Thrown when an edit made in a file browser (such as a rename) cannot be applied.
 */
public class EditingException extends CommonException {

    private static final long serialVersionUID = 1L;

    public EditingException(String message) {
        super(message);
    }

    public EditingException(String message, Throwable cause) {
        super(message, cause);
    }
}
