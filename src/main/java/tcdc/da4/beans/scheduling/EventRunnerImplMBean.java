/*
 * Exposes the runner implementation through the shared runner management interface.
 */
package tcdc.da4.beans.scheduling;

import tcdc.da4.server.jmx.EventRunnerMBean;

public interface EventRunnerImplMBean extends EventRunnerMBean{}
