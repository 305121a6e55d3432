/*
 * Looks up objects bound in an agent's RMI registry and chooses stream readers and writers for
 * URIs. A lookup resolves the host name to an address and asks AgentServices for the agent stored
 * under that address to learn its RMI port. It then builds a URL of the form //host:port/service
 * and passes it to Naming.lookup. Each failure caught along that path is rewrapped as
 * RemoteObjectException. Reader and writer choice rests on URIUtils: local or known-protocol URIs
 * share one reader and one writer created in the constructor, http sources get a new HTTP reader,
 * and anything else fails with LookupException.
 */
package tcdc.da4.server.ejb.agent;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.UnknownHostException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;

import org.apache.log4j.Logger;

import tcdc.common.beans.io.HTTPStreamReader;
import tcdc.common.beans.io.LocalStreamReader;
import tcdc.common.beans.io.LocalStreamWriter;
import tcdc.common.beans.io.StreamReader;
import tcdc.common.beans.io.StreamWriter;
import tcdc.common.util.URIUtils;
import tcdc.da4.PlasticineException;
import tcdc.da4.factory.LookupException;
import tcdc.da4.factory.RemoteObjectException;
import tcdc.da4.server.interfaces.AgentServices;

/**
 * This code is used to find objects that are bound in the RMI registry of an
 * agent.<br>
 * <br>
 * 
 */
public class RMIObjectFinder implements RemoteObjectFinder {

    private static final Logger log = Logger.getLogger(RMIObjectFinder.class);
    
    /**
     * Shared by all instances; decides whether a URI is remote, on the local host, or uses a known
     * protocol.
     */
    private static URIUtils uriUtils = new URIUtils();

    /**
     * Agent Services
     */
    private AgentServices agentServices;
    
    /**
     * Created once per finder and returned for every local or known-protocol URI, so all such
     * callers share these same instances.
     */
    private final LocalStreamReader localStreamReader;
    private final LocalStreamWriter localStreamWriter;

    /**
     * Constructor to initialize the class.
     * 
     * @param agentServices
     */
    public RMIObjectFinder(AgentServices agentServices) {
        this.agentServices = agentServices;
        localStreamReader = new LocalStreamReader();
        localStreamWriter = new LocalStreamWriter();
    }

    /**
     * Looks up an object in RMI Space.
     * 
     * @param hostName
     *            to connect to take the RMI ObjectName Part
     * @param serviceName
     *            to search on, after the port part
     * @return object found
     * @throws RemoteObjectException
     */
    public Object find(String hostName, String serviceName) throws RemoteObjectException {
        
        // Example: host "server1", service "DataAgent" and a stored RMI port of 1099 give
        // //server1:1099/DataAgent. Until the port is known the URL holds only the host part,
        // which is what the error messages show if resolution or the agent lookup fails.
        String rmiURL = "//" + hostName;

        try {

            // Agents are looked up by dotted address, so a host name must be resolved first; a
            // failure here surfaces as UnknownHostException.
            InetAddress address = InetAddress.getByName(hostName);

            try {
                Agent agent = agentServices.findByIPAddress(address.getHostAddress());
                int port = agent.getRMIServerPort();
                rmiURL = rmiURL + ":" + port + "/" + serviceName;

                if (log.isDebugEnabled()) {
                    log.debug("Looking up object using URL " + rmiURL);
                    // Listing the registry costs an extra remote call, so it runs only when debug
                    // logging is on.
                    showServiceNames(hostName, port);
                }
            } catch (PlasticineException pe) {
                // Rethrown with the resolved address in the message, then caught by the outer
                // handler below and wrapped again as RemoteObjectException.
                throw new PlasticineException("No agent is configured for " + address, pe);
            }

            // NotBoundException, MalformedURLException and RemoteException in the handlers below
            // come from this call.
            return Naming.lookup(rmiURL);

        } catch (NotBoundException e) {
            throw new RemoteObjectException("There is no object bound at " + rmiURL, e);
        } catch (MalformedURLException e) {
            throw new RemoteObjectException("The URL " + rmiURL + ", is malformed", e);
        } catch (RemoteException e) {
            throw new RemoteObjectException("An unknown exception occured while trying to get object " + rmiURL, e);
        } catch (PlasticineException e) {
            throw new RemoteObjectException("An error occured getting the agent details", e);
        } catch (UnknownHostException e) {
            throw new RemoteObjectException("Unable to resolve host address " + hostName, e);
        }
    }

    /**
     * Finds an object looking at URL
     */
    public Object find(URI host, String serviceName) throws RemoteObjectException {
        // Only the host part of the URI is used; its scheme, port and path are ignored, because
        // the port comes from the stored agent.
        String hostName = host.getHost();
        return find(hostName, serviceName);
    }

    /**
     * Prints out the names of the services advertised
     * 
     * @param hostName
     *            to connect to
     * @param port
     *            to connect with
     */
    private void showServiceNames(String hostName, int port) {
        
            // Every Throwable is caught and only logged, so a failed listing never stops the
            // lookup that called it.
            try {
                String[] names = Naming.list("//" + hostName + ":" + port);
    
                if (names != null) {
    
                    log.debug("Listing of names at the destination URL:");
    
                    for (int index = 0; index < names.length; index++) {
    
                        String serviceName = names[index];
                        log.debug(serviceName);
                    }
                }
            } catch(Throwable e) {
                log.debug("Unable to show names bound on server", e);
            }

    }

    public boolean isURLRemote(URI url) {
        return uriUtils.isURLRemote(url);
    }

    /**
     * @see tcdc.da4.server.ejb.agent.RemoteObjectFinder#getReader(java.net.URI)
     */
    public StreamReader getReader(URI source) throws LookupException {
        try {
            // Local and known-protocol checks come before the http check, so an http URI for which
            // either check holds still gets the local reader.
            if (uriUtils.isOnLocalHost(source) || uriUtils.isKnownProtocol(source)) {
                return localStreamReader;
            } else if (source.getScheme().equals("http")) {
                // A new HTTP reader is built on each call from the URI's host and port;
                // java.net.URI reports -1 as the port when none is given.
                return new HTTPStreamReader(source.getHost(), source.getPort());
            } else {
                // Caught by the handler below, so callers receive it as the cause of a second
                // LookupException.
                throw new LookupException("Don't know how to return a reader for scheme " + source.getScheme() + " for URI " + source);
            }
        } catch (Exception ioe) {
            throw new LookupException("Unable to get read stream for file on source " + source, ioe);
        }
    }

    /**
     * @see tcdc.da4.server.ejb.agent.RemoteObjectFinder#getWriter(java.net.URI)
     */
    public StreamWriter getWriter(URI destination) throws LookupException {
        try {
            // Writers test http first, the opposite order from getReader, so an http destination
            // is refused even when it is on the local host.
            if (destination.getScheme().equals("http")) {
                throw new LookupException("Unable to get writer for http URL " + destination);
            } else if (uriUtils.isOnLocalHost(destination) || uriUtils.isKnownProtocol(destination)) {
                return localStreamWriter;
            } else {
                throw new LookupException("Don't know how to return a writer for scheme " + destination.getScheme() + " for URI "
                        + destination);
            }

        } catch (Exception ioe) {
            // Every failure, including the LookupExceptions thrown above, ends up as one
            // LookupException naming the destination.
            throw new LookupException("Unable to get write stream for file at " + destination, ioe);
        }
    }
    
    /**
     * Unlike find, passes the URI's host straight to findByIPAddress without resolving it first.
     */
    protected Agent getAgentForAddress(URI address) throws UnknownHostException, PlasticineException {
        Agent agent = agentServices.findByIPAddress(address.getHost());
        return agent;
    }

}
