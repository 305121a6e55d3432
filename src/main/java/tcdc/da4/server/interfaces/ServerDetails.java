/*
 * Serializable server details, exposing its canonical host name.
 */
package tcdc.da4.server.interfaces;

import java.io.Serializable;

public interface ServerDetails extends Serializable {

	String getCanonicalHostName();
	
}
