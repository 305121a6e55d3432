/*
 * Serializable counts of unread warnings and errors.
 */
package tcdc.da4.server.interfaces;

import java.io.Serializable;

public interface AuditLog extends Serializable {

	public int getNumberOfUnreadWarnings();
	
	public int getNumberOfUnreadErrors();

}
