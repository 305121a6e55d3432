/*
 * Event for job changes. Its context is one of the type codes below, 1 to 6 or 8, and it carries
 * whatever data object the caller supplies.
 */
package tcdc.da4.event;

public class JobEvent extends AbstractEvent {

	private static final long serialVersionUID = 1L;

	// types
	public final static int JOB_ADDED = 1;

	public final static int JOBS_DELETED = 2;

	public final static int JOB_REPLACED = 3;

	public final static int JOB_BEGIN_EDIT = 4;

	public final static int JOB_CHANGED = 5;

	public final static int JOB_SAVED = 6;

	public final static int ALL_JOBS_REFRESHED = 8;

	public JobEvent(int context, Object data) {
		super(context, data);
	}

}
