/*
 * Wraps one progress message, which toString returns as stored.
 */
package tcdc.da4.console.gui.start;

public class ProgressEvent {
	private String message;
	public ProgressEvent(String message) {
		this.message = message;
	}
	
	public String toString() {
		return message;
	}
}
