package tcdc.da4.server.jmx;

/** MBean to monitor and clear the persistence queue
 *  
 */
public interface EventQueueMBean {
    // =============================================================================
    // PUBLIC METHODS
    // =============================================================================
    
    /** Deletes all the messages in the persistence queue
     */
    public void removeAllEventsFromQueue();
    
    // =============================================================================
    // PUBLIC ATTRIBUTES
    // =============================================================================
    
    /** Gets the queue size
     * @return the queue size
     */
    public int getQueueSize();
}
