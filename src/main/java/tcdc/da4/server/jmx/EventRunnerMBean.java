package tcdc.da4.server.jmx;

/**
 * JMX interface for the persister thread: reports how many events it has processed since server
 * start, and lets the ceiling be read and changed at runtime.
 */
public interface EventRunnerMBean {
    
    // =============================================================================
    // PUBLIC AUTHORITIES
    // =============================================================================
    
    /** Sets the runner ceiling
     * @param ceiling the ceiling to set it to
     */
    public void setRunnerCeiling(int ceiling);
    
    // =============================================================================
    // PUBLIC ATTRIBUTES
    // =============================================================================
    
    /** Gets the number of events the persister thread has processed from the 
     * server start
     * @return number of events processed
     */
    public int getRunnerEventCount();
    
    /** Gets the ceiling
     * @return the current ceiling
     */
    public int getRunnerCeiling();
}
