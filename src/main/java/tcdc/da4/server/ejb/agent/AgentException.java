/*
 * Signals failures in agent handling, such as a null descriptor or a failed agent lookup or save,
 * with an optional cause.
 */
package tcdc.da4.server.ejb.agent;

import tcdc.da4.PlasticineException;

public class AgentException extends PlasticineException {

	private static final long serialVersionUID = 1L;

	public AgentException(String message, Throwable cause) {
	    super(message, cause);
	}
	
	public AgentException(String message) {
	    super(message);
	}
}
