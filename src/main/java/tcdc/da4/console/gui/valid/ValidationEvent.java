/*
 * Event carrying a context code and data, used here for validation state changes.
 */
package tcdc.da4.console.gui.valid;

import tcdc.da4.event.AbstractEvent;

public class ValidationEvent extends AbstractEvent {
	private static final long serialVersionUID = 1L;
	
	public static final int VALIDATION_STATE_CHANGE = 1;

	public ValidationEvent(int context, Object data) {
		super(context, data);
	}

}
