package tcdc.da4.server.ejb.agent;

import java.net.URI;

import tcdc.common.beans.io.StreamReader;
import tcdc.common.beans.io.StreamWriter;
import tcdc.da4.factory.LookupException;
import tcdc.da4.factory.RemoteObjectException;

/**
 * General interface to define what the RMIObjectFinder operations do.
 * 
 * 
 */
public interface RemoteObjectFinder {

    /**
     * Find an object with this name in this specified location
     * 
     * @param serverName
     *            to connect to RMI
     * @param serviceName
     *            to search on RMI
     * @return Object found with this name
     * @throws RemoteObjectException
     */
    Object find(String serverName, String serviceName) throws RemoteObjectException;

    /**
     * Find an object with this name in this specified location
     * 
     * @param url
     *            to connect to host with
     * @param serviceName
     *            to search on
     * @return Object found with this name
     * @throws RemoteObjectException
     */
    Object find(URI url, String serviceName) throws RemoteObjectException;

    /**
     * Returns whether or not the url points to a remote source or not.
     * 
     * @param url
     *            to compare against.
     * @return if this is a remote URL or not
     */
    boolean isURLRemote(URI url);

    /**
     * Returns a StreamReader for this URI Object. Takes into account where the file is local or not, and whether it is
     * a remote URI object that can be read.
     * 
     * @param source
     *            to get an stream reader for
     * @return a StreamReader for the URI object
     * @throws LookupException
     *             if anything goes wrong
     */

    StreamReader getReader(URI source) throws LookupException;

    /**
     * Find the appropriate stream writer to be used on this stream.
     * 
     * @param destinationURL
     * @return a stream writer to write into the destination URL
     * @throws LookupException
     * 
     */
    StreamWriter getWriter(URI destinationURL) throws LookupException;

}
