/*
 * Carries the constructing host's IP address, resolved through Resolver, as the reply to an
 * agent's hello; construction throws UnknownHostException when resolution fails.
 */
package tcdc.da4.agent;

import java.io.Serializable;
import java.net.UnknownHostException;

import tcdc.common.util.Resolver;

public class ServerHelloResponse implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private String serverAddress;
	
	public ServerHelloResponse() throws UnknownHostException {
		serverAddress = Resolver.getLocalHost().getHostAddress();
	}
	
	public String getServerAddress() {
		return serverAddress;
	}
	
}
