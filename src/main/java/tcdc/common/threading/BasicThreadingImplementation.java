package tcdc.common.threading;

import org.apache.log4j.Logger;

/**
 * Runs the subclass's run() in a thread of its own between start() and stop(). The run() loop
 * polls isRunning() and returns once it is false. The service can be started again after a stop;
 * a thread left over from an earlier start sees isRunning() false, so only one loop runs.
 */
public abstract class BasicThreadingImplementation implements Runnable, StartableStoppable {

    private static final Logger logger = Logger.getLogger(BasicThreadingImplementation.class);

    /**
     * How long stop() waits for the loop to notice before it interrupts the thread, and how long
     * it then waits again.
     */
    private static final long POLITE_WAIT = 1500L;
    private static final long INTERRUPTED_WAIT = 5000L;

    private final boolean daemon;

    /**
     * The thread of the current start; null once stopped.
     */
    private volatile Thread thread;

    protected BasicThreadingImplementation() {
        this(false);
    }

    protected BasicThreadingImplementation(boolean daemon) {
        this.daemon = daemon;
    }

    public synchronized void start() throws ThreadingException {
        if (isServiceRunning()) {
            logger.debug(getThreadName() + " is already running");
            return;
        }
        Thread newThread = new Worker();
        thread = newThread;
        try {
            newThread.start();
        } catch (Throwable t) {
            thread = null;
            throw new ThreadingException("Unable to start thread " + getThreadName(), t);
        }
    }

    /**
     * Asks the loop to end and waits for it, interrupting the thread if it does not end soon.
     * Called from the service's own thread it only asks.
     */
    public void stop() throws ThreadingException {
        Thread old;
        synchronized (this) {
            old = thread;
            thread = null;
        }
        if (old == null || old == Thread.currentThread()) {
            return;
        }
        try {
            old.join(POLITE_WAIT);
            if (old.isAlive()) {
                old.interrupt();
                old.join(INTERRUPTED_WAIT);
            }
        } catch (InterruptedException e) {
            throw new ThreadingException("Interrupted while stopping " + getThreadName(), e);
        }
        if (old.isAlive()) {
            logger.warn(getThreadName() + " did not end within the time allowed");
        }
    }

    /**
     * True until stop() is called. In a thread of an earlier start it is false.
     */
    public boolean isRunning() {
        Thread current = thread;
        Thread caller = Thread.currentThread();
        if (current == null) {
            return false;
        }
        return caller == current || !(caller instanceof Worker && ((Worker) caller).belongsTo(this));
    }

    public boolean isServiceRunning() {
        Thread current = thread;
        return current != null && current.isAlive();
    }

    protected String getThreadName() {
        return getClass().getName();
    }

    public abstract void run();

    /**
     * The thread start() makes; it knows its service, so isRunning() can tell an old one.
     */
    private final class Worker extends Thread {
        Worker() {
            super(BasicThreadingImplementation.this, getThreadName());
            setDaemon(daemon);
        }

        boolean belongsTo(BasicThreadingImplementation service) {
            return service == BasicThreadingImplementation.this;
        }
    }
}
