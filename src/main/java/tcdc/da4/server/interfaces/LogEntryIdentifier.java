/*
 * Pairs a display name with an identifier for a job log entry. toString returns only the display
 * name, so lists show it while the identifier is carried alongside.
 */
package tcdc.da4.server.interfaces;

import java.io.Serializable;

public class LogEntryIdentifier implements Serializable {	
	private static final long serialVersionUID = 1L;
	
	private String readableName;
	private String identifier;
	
	public LogEntryIdentifier() {}
	
	public LogEntryIdentifier(String readable, String identifier) {
		this.readableName = readable;
		this.identifier = identifier;
	}
	
	public String getIdentifier() {
		return this.identifier;
	}
	
	public String getReadableName() {
		return this.readableName;
	}
	
	@Override
	public String toString() {
		return readableName;
	}
}
