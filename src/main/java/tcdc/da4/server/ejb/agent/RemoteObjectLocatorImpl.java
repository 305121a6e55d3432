/*
 * Turns a host URI or an Agent record into a RemoteAgent by asking a RemoteObjectFinder for the
 * object bound as "DataAgent". When the finder returns Spring's RmiInvocationHandler rather than
 * the interface itself, a dynamic proxy implementing RemoteAgent is built around it. findWithName
 * is the single lookup point and is protected, so a subclass can change where the object comes
 * from.
 */
package tcdc.da4.server.ejb.agent;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.URI;

import org.springframework.remoting.rmi.RmiInvocationHandler;

import tcdc.common.factory.URIFactory;
import tcdc.da4.agent.RemoteAgent;
import tcdc.da4.factory.LookupException;
import tcdc.da4.server.interfaces.RemoteObjectLocator;

public class RemoteObjectLocatorImpl implements RemoteObjectLocator {

    private final RemoteObjectFinder finder;

    public RemoteObjectLocatorImpl(RemoteObjectFinder finder) {
        this.finder = finder;
    }

    public RemoteAgent getRemoteAgent(URI host) throws LookupException {
        Object remoteObject = findWithName(host, "DataAgent");
        if (remoteObject instanceof RmiInvocationHandler) {
            // Each call on the proxy goes to a RemoteAgentInvocationHandler wrapping the Spring
            // handler; the proxy is defined with this class's class loader.
            InvocationHandler handler = new RemoteAgentInvocationHandler(
                    (RmiInvocationHandler) remoteObject);
            return (RemoteAgent) Proxy.newProxyInstance(this.getClass()
                    .getClassLoader(), new Class[] { RemoteAgent.class },
                    handler);                
        } else {
            // Otherwise the object is cast directly, so anything that is not a RemoteAgent fails
            // here with ClassCastException.
            return (RemoteAgent) remoteObject;
        }
    }

    public RemoteAgent getRemoteAgent(Agent agent) throws LookupException {
        String ipAddress = agent.getIpAddress();
        try {
            // The stored address string is resolved and turned into a URI by URIFactory; any
            // failure here or in getRemoteAgent is wrapped with the address in the message.
            URI url = URIFactory.getFactory().constructURIForPath(InetAddress.getByName(ipAddress));
            return getRemoteAgent(url);
        } catch (Exception e) {
            throw new LookupException(
                    "Unable to find agent with address:" + ipAddress, e);
        }
    }
    
    protected Object findWithName(URI host, String name) throws LookupException {
        try {

            // Any exception from the finder becomes a LookupException naming both the service and
            // the host.
            return finder.find(host, name);
            
        } catch (Exception ex) {
            throw new LookupException("Unable to find object with name "
                    + name + " on host " + host, ex);
        }
    }
}
