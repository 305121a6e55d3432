package tcdc.da4.server.jmx;

import java.util.List;

import javax.management.InstanceAlreadyExistsException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.MalformedObjectNameException;
import javax.management.NotCompliantMBeanException;
import javax.management.ObjectName;

/** Helper class to perform JMX functions such as registering MBeans
 *  
 */
public class JMXHelper {
    // =============================================================================
    // PUBLIC AUTHORITIES
    // =============================================================================
    
    /** Registers the MBean with the server
     * @param beanName Name of the mbean
     * @param mBeanInstance instance of the mbean
     * @throws MBeanRegistrationException
     * @throws InstanceAlreadyExistsException
     * @throws NotCompliantMBeanException
     * @throws MalformedObjectNameException
     * @throws InstanceNotFoundException
     */
    public static void reregisterBean(String beanName, Object mBeanInstance) throws MBeanRegistrationException, InstanceAlreadyExistsException, NotCompliantMBeanException, MalformedObjectNameException, InstanceNotFoundException {
        // Construct the ObjectName for the MBean
        ObjectName mBeanName = new ObjectName(beanName);
        // With no MBean server the method returns quietly and the bean is simply not registered.
        MBeanServer server = getServer();
        if (server != null) {
            // Unregistering any bean under the same name first lets a new instance replace it;
            // registerMBean would otherwise throw InstanceAlreadyExistsException.
            if (server.isRegistered(mBeanName)) {
                server.unregisterMBean(mBeanName);
            }
            server.registerMBean(mBeanInstance, mBeanName);
        }
    }
    
    public static boolean mBeanServerExists() {
        return getServer() != null;
    }
    
    /** Gets an mbean server
     * @return an mbean server instance (may be null if there isn't one)
     */
    public static MBeanServer getServer() {
        // Get the MBeanServer
        if (!lookedForServer) {
            // Only the first server found in this JVM is used. The lookup runs once, and a miss is
            // remembered too, so a server created later is not seen.
            List servers = MBeanServerFactory.findMBeanServer(null);
            if ( (servers != null) && (servers.size() > 0) )  {
                server = (MBeanServer) servers.iterator().next();
            }
            lookedForServer = true;
        }
        return server;
    }
    
    /** Stops the jmx helper, causing it to look for an existing (but lost) mbean server again
     * this is a rather strange passing of the buck but we need it to make the unit tests work
     * we should avoid using this anywhere other than in unit tests
     */
    public static void stop() {
        // The reset happens only when a server was found; after a failed lookup getServer keeps
        // returning null.
        if ( (lookedForServer) && (server != null) ) {
            server = null;
            lookedForServer = false;
        }
    }
    
    // *****************************************************************************
    // PRIVATE
    // *****************************************************************************
    
    private static boolean  lookedForServer = false;
    private static MBeanServer  server;
}
