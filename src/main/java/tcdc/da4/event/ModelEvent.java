/*
 * Event for model changes whose context is one of the codes 1 to 6 below. Because equals checks
 * the class, it never equals a JobEvent that uses the same code.
 */
package tcdc.da4.event;

public class ModelEvent extends AbstractEvent {
	private static final long serialVersionUID = 1L;

	public static final int OBSERVER_MODEL_CHANGED = 1;
	public static final int SYSTEM_CHANGED = 2;
	public static final int DESCRIPTOR_MODIFIED = 3;

	public static final int EXPRESSION_CHANGED = 4;

	public static final int PUBLISH_JOB_LOG = 5;
	public static final int AGENT_MODIFIED = 6;

	public ModelEvent(int context, Object data) {
		super(context, data);
	}
}
