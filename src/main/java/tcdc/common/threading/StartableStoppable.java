package tcdc.common.threading;

/**
 * A service that runs in the background between start() and stop().
 */
public interface StartableStoppable {

    public void start() throws ThreadingException;

    public void stop() throws ThreadingException;

    /**
     * True while the service's thread is alive and has not been asked to stop.
     */
    public boolean isServiceRunning();
}
