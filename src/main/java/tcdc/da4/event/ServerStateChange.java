/*
 * Server state event using codes from 1000 up. The int constructor leaves data null, while the
 * Configuration constructor uses CONFIGURATION_CHANGED with the configuration as data.
 */
package tcdc.da4.event;

import tcdc.da4.server.Configuration;

public class ServerStateChange extends AbstractEvent {

	private static final long serialVersionUID = 1L;

	public final static int JOB_QUEUE_MODIFIED = 1000;
	public final static int RUNNING_JOB_STATE_UPDATED = 1001;
	public static final int AGENT_CHANGED = 1002;
	public final static int CONFIGURATION_CHANGED = 1003;

	public ServerStateChange(int context) {
		super(context, null);
	}

	public ServerStateChange(Configuration config) {
		super(CONFIGURATION_CHANGED, config);
	}
}
