package tcdc.da4.server.monitor;

import tcdc.common.threading.ThreadingException;

/**
 * JMX view of the agent monitor: start or stop polling, read agent status and poll count, and
 * change the poll period in milliseconds.
 */
public interface MonitorMBean {
    /** Stops the running monitor thread
     * 
     */
    public void stop() throws ThreadingException ;

    /** Starts the monitor running
     * @throws ThreadingException
     */
    public void start() throws ThreadingException;

    /** Gets the status of the monitor and all related agents
     * @return status of the agents as a string
     */
    public String status();

    /** Gets the length of time between polls of the agents
     * @return period (in ms)
     */
    public int getPeriod();

    /** Sets the length of time between polls of the agents
     * @param period the period in ms
     */
    public void setPeriod(int period);

    /** Gets the number of times the agents have been polled
     * @return number of times the agents have been polled
     */
    public long getNumberOfPollsCompleted();
}
