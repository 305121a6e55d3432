package tcdc.da4.console.gui.components;

/**
 * Interface to define the behaviour of the progress spinner that is to be
 * displayed as part of the console. <br>
 * Spinner indicates when the console is busy and so end user needs to wait for
 * operation to complete.<br>
 * Spinners can be controlled by calling their start and stop methods directly,
 * or found by searching up the composite hierarchy for the first spinner.
 * 
 * @see Composite
 */
public interface Spinner {
    /**
     * Starts the spinner.<br>
     * Note: if spinner has already started nothing happens.
     */
    public void startSpinning();

    /**
     * Stops the spinner.<br>
     * Note: also calling this method when spinner has not been started has no
     * effect.
     */
    public void stopSpinning();
}
