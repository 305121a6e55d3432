/*
 * Raised by ControlFactory when a property cannot be read from or written to a bound object or
 * control.
 */
package tcdc.da4.console.gui.controls;

import tcdc.da4.PlasticineException;

public class ControlFactoryException extends PlasticineException {
    private static final long serialVersionUID = 1L;
    public ControlFactoryException(String msg) { super(msg); }
    public ControlFactoryException(String message, Throwable cause) { super(message, cause); }
}
