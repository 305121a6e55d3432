/*
 * Exposes the queue implementation for management through the shared queue management interface.
 */
package tcdc.da4.beans.scheduling;

import tcdc.da4.server.jmx.EventQueueMBean;

public interface EventQueueImplMBean extends EventQueueMBean {}
