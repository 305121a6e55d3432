package tcdc.da4.server.ejb.agent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

import jcifs.Config;

import org.apache.log4j.Logger;

import tcdc.common.beans.UnmodifiableCollection;
import tcdc.common.beans.descriptor.CDROMDescriptor;
import tcdc.common.beans.descriptor.CIFSDescriptor;
import tcdc.common.beans.descriptor.DeviceDescriptor;
import tcdc.common.beans.descriptor.FTPDeviceDescriptor;
import tcdc.common.beans.descriptor.MountableDeviceDescriptor;
import tcdc.common.beans.device.commands.JavaOperationsCommands;
import tcdc.common.beans.device.commands.RemovableOperationsCommands;
import tcdc.common.util.DescriptorUtil;

/**
 * This class represents the Agent and all the device descriptors found by it.
 * Operations need to pass one of these around so that they can perform a job on a destination agent.<br>
 * 
 */
public class Agent implements Serializable {

    /**
     * Agent instances are passed between operations, so the serialized field set must stay
     * compatible across both ends.
     */
    private static final long serialVersionUID = 1L;

    private static final Logger log = Logger.getLogger(Agent.class);

    /**
     * This is created lazily by getMountableCommands. It takes part in equals and hashCode.
     */
    private RemovableOperationsCommands mountableCommands;

    /**
     * The setter stores the caller's collection itself, not a copy. addNewDescriptor,
     * replaceExistingDescriptor and removeUserDescriptor then change that same collection, so it
     * must be modifiable.
     */
    private Collection<DeviceDescriptor> userDeviceDescriptors = new ArrayList<DeviceDescriptor>();

    private Collection<DeviceDescriptor> systemDescriptors = new ArrayList<DeviceDescriptor>();

    private String ipAddress;

    private String name;

    private int rmiPort;

    private int httpPort;

    private boolean online;
    
    /**
     * Default constructor. Have to initialize everything manually.
     */
    public Agent() {
        // This constructor leaves name and ipAddress null, both ports 0, online false and both
        // descriptor lists empty.
        super();
    }

    /**
     * @param agentName
     * @param agentAddress
     */
    public Agent(String agentName, String agentAddress) {
        this.setName(agentName);
        this.setIpAddress(agentAddress);
        // Agents built with a name get fixed default ports. 1099 is the standard RMI registry
        // port.
        this.setHttpServerPort(8089);
        this.setRMIServerPort(1099);
    }

    /**
     * Sets the list of user defined device descriptors
     * 
     * @param userDeviceDescriptors
     */
    public void setUserDeviceDescriptors(Collection<DeviceDescriptor> userDeviceDescriptors) {
        this.userDeviceDescriptors = userDeviceDescriptors;
    }

    /**
     * Sets the list of system device descriptions
     * 
     * @param systemDescriptors
     */
    public void setSystemDescriptors(Collection<DeviceDescriptor> systemDescriptors) {
        // The guard avoids building the string, which includes every descriptor, when debug is
        // off.
        if (log.isDebugEnabled()) {
            log.debug("Setting the system descriptor collection to " + systemDescriptors);
        }
        this.systemDescriptors = systemDescriptors;
    }

    /**
     * Gets every descriptor, in the order of the user defined, then system defined descriptors
     * 
     * @return a collection of descriptors.
     */
    public Collection<DeviceDescriptor> getEveryDescriptor() {
        // User descriptors go first, so a user descriptor wins over a system one that shares its
        // mount point.
        return getEveryDescriptor(getUserDeviceDescriptors(), getSystemDescriptors());
    }

    /**
     * Add a new descriptor to the user descriptor collection
     * 
     * @param descriptor
     * @throws AgentException 
     */
    public void addNewDescriptor(DeviceDescriptor descriptor) throws AgentException {
        // A null descriptor is rejected rather than ignored.
        if (descriptor == null) {
            throw new AgentException("Must pass in a descriptor to add, cannot be null");
        }
        DeviceDescriptor existingDescriptor = descriptorExists(descriptor);
        // If a device matching by isSameDevice is already present, the call silently does nothing
        // and the stored entry is kept.
        if (existingDescriptor != null) {
            return;
        }
        this.userDeviceDescriptors.add(descriptor);
    }

    /**
     * Replaces an existing device descriptor with new device descriptor information.
     * 
     * @param oldDescriptor
     * @param descriptor
     * @throws AgentException 
     */
    public void replaceExistingDescriptor(DeviceDescriptor oldDescriptor, DeviceDescriptor descriptor) throws AgentException {
        if (descriptor == null || oldDescriptor == null) {
            throw new AgentException("Must pass in a descriptor to replace and be replaced, cannot be null");
        }
        // The old entry is removed with Collection.remove, which matches by equals. The match test
        // above uses isSameDevice instead.
        DeviceDescriptor existingDescriptor = descriptorExists(oldDescriptor);
        if (existingDescriptor != null) {
            this.userDeviceDescriptors.remove(oldDescriptor);
        }
        // The new descriptor is added even when no old one was found, with no duplicate check, so
        // this call can also act as a plain add.
        this.userDeviceDescriptors.add(descriptor);
    }

    /**
     * Check if this is a CD ROM drive or not
     * 
     * @param descriptor
     * @return if this is a CD ROM descriptor or not
     */
    public boolean isCDROMDescriptor(DeviceDescriptor descriptor) {
        if (descriptor == null) {
            return false;
        }
        // instanceof also accepts subclasses of CDROMDescriptor.
        if (descriptor instanceof CDROMDescriptor) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Check to see if the passed in DeviceDescriptor already exists as a user descriptor. ie, any that we have setup to
     * use locally, or any network shares we use. FTP and CIFS descriptors always count as user descriptors; mountable
     * descriptors are checked by their mount point.
     * 
     * @param descriptor
     *            to check if it is set up.
     * @return if this is a user descriptor or not
     */
    public boolean isDescriptorAUserDescriptorByMountpoint(DeviceDescriptor descriptor) {

        // FTP and CIFS descriptors return true whatever the user list holds. Only mountable
        // descriptors are looked up, by mount point.
        if (descriptor == null) {
            return false;
        } else if (descriptor instanceof FTPDeviceDescriptor || descriptor instanceof CIFSDescriptor) {
            return true;
        } else if (descriptor instanceof MountableDeviceDescriptor) {
            MountableDeviceDescriptor passedInDescriptor = (MountableDeviceDescriptor) descriptor;
            return doesDescriptorWithMountpointExistInCollection(passedInDescriptor.getMountPoint(),
                    getUserDeviceDescriptors());
        } else {
            return false;
        }
    }

    /**
     * Checks to see if the selected descriptor is a system descriptor, by its mount point.
     * 
     * @param descriptor
     *            to check this against. if null, will return false.
     * @return if this is a system descriptor or not.
     */
    public boolean isSelectedDescriptorASystemDescriptor(DeviceDescriptor descriptor) {

        // Only mountable descriptors can count as system descriptors here.
        if (descriptor == null) {
            return false;
        } else if (descriptor instanceof MountableDeviceDescriptor) {
            MountableDeviceDescriptor passedInDescriptor = (MountableDeviceDescriptor) descriptor;
            return doesDescriptorWithMountpointExistInCollection(passedInDescriptor.getMountPoint(),
                    getSystemDescriptors());
        } else {
            return false;
        }
    }

    /**
     * Loop through a collection of DeviceDescriptors (either system or user) to see if any mountable one has this
     * mount point, ignoring case.
     * 
     * @param mountPoint
     * @param collection
     * @return true or not.
     */
    private boolean doesDescriptorWithMountpointExistInCollection(String mountPoint, Collection collection) {

        // Every element must be a DeviceDescriptor or the cast throws. A null mountPoint argument
        // never matches, because equalsIgnoreCase returns false for null.
        Iterator iter = collection.iterator();
        DeviceDescriptor candidate = null;
        while (iter.hasNext()) {
            candidate = (DeviceDescriptor) iter.next();
            if (candidate instanceof MountableDeviceDescriptor) {
                MountableDeviceDescriptor mtblDescriptor = (MountableDeviceDescriptor) candidate;
                if (mtblDescriptor.getMountPoint().equalsIgnoreCase(mountPoint)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Check if a descriptor exists in the list of user descriptors, using isSameDevice to decide whether two
     * descriptors refer to the same device.<br>
     * 
     * @param descriptor
     *            the descriptor to see if it exists in the list or not.
     * @return the passed in descriptor if a matching device is known, otherwise null.
     */
    private DeviceDescriptor descriptorExists(DeviceDescriptor descriptor) {
        // On a match this returns the argument, not the stored entry. Callers only test for null.
        Iterator iter = null;
        DeviceDescriptor descriptorToCheckAgainst = null;
        if (descriptor == null) {
            return null;
        }
        iter = userDeviceDescriptors.iterator();
        while (iter.hasNext()) {
            descriptorToCheckAgainst = (DeviceDescriptor) iter.next();
            if (descriptor.isSameDevice(descriptorToCheckAgainst)) {
                return descriptor;
            }
        }
        return null;
    }

    /**
     * Gets every descriptor, in the order of the user defined, then system defined descriptors.
     * This is the same as the getEveryDescriptor method on the agent, except the list of descriptors is passed in.
     * 
     * @param userDescriptors
     * @param systemDescriptors
     * @return an unmodifiable collection of descriptors.
     */
    public static Collection<DeviceDescriptor> getEveryDescriptor(Collection<DeviceDescriptor> userDescriptors,
            Collection<DeviceDescriptor> systemDescriptors) {

        // The result is a fresh list. User descriptors are copied unfiltered, including any
        // duplicates among themselves.
        Collection<DeviceDescriptor> descriptors = new ArrayList<DeviceDescriptor>();

        // start with the user descriptors.
        descriptors.addAll(userDescriptors);

        // check for the mountpoint.
        for (DeviceDescriptor descriptor : systemDescriptors) {
            // Each check runs against the growing list, so earlier system entries count too.
            // Example: user has /mnt/cd and system has /mnt/cd and /mnt/usb; the result is user
            // /mnt/cd followed by system /mnt/usb.
            if (descriptor instanceof MountableDeviceDescriptor) {
                if (!DescriptorUtil.doesMountPtExitInDescriptorCollection(descriptors,
                                ((MountableDeviceDescriptor) descriptor).getMountPoint())) {
                    descriptors.add(descriptor);
                }
            } else if (descriptor instanceof CIFSDescriptor) {
                if (!DescriptorUtil.descriptorExistsForThisDevice(descriptors, descriptor)) {
                    descriptors.add(descriptor);
                }
            } else {
                // Descriptors that are neither mountable nor CIFS are always added.
                descriptors.add(descriptor);
            }
        }
        
        
        // Callers get a read-only snapshot. Later changes to the agent do not show up in it.
        return Collections.unmodifiableCollection(descriptors);
    }

    /**
     * Removes a device descriptor from the collection
     * 
     * @param descriptor
     *            to remove from the collection
     * @return if the action was a success or not.
     */
    public boolean removeUserDescriptor(DeviceDescriptor descriptor) {
        // Matching is by equals. The call returns false when nothing was removed.
        return this.userDeviceDescriptors.remove(descriptor);
    }

    /**
     * Gets the IP Address of the Agent
     * 
     * @return ipAddress
     */
    public String getIpAddress() {
        return ipAddress;
    }

    /**
     * Sets the IP address of the agent
     * 
     * @param ipAddress
     */
    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


    /**
     * Gets the RMI port used in RMI lookups.
     * 
     * @return the port to lookup anything on.
     */
    public int getRMIServerPort() {
        return rmiPort;
    }

    public void setRMIServerPort(int RMIServerPort) {
        this.rmiPort = RMIServerPort;
    }

    public boolean getOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public int getHttpServerPort() {
        return httpPort;
    }

    public void setHttpServerPort(int httpServerPort) {
        this.httpPort = httpServerPort;
    }

    /**
     * A new wrapper is returned on each call. Change the user list through this class's methods.
     */
    public Collection<DeviceDescriptor> getUserDeviceDescriptors() {
        return new UnmodifiableCollection(userDeviceDescriptors);
    }

    public Collection<DeviceDescriptor> getSystemDescriptors() {
        return new UnmodifiableCollection(systemDescriptors);
    }

    public RemovableOperationsCommands getMountableCommands() {

        // The command set is discovered once, on first use. An instance given to
        // setMountableCommands is returned as is and is never discovered here.
        if (mountableCommands == null) {
            mountableCommands = new JavaOperationsCommands();
            ((JavaOperationsCommands) mountableCommands).discoverCommands();
        }
        return mountableCommands;
    }

    public void setMountableCommands(RemovableOperationsCommands mountableCommands) {
        this.mountableCommands = mountableCommands;
    }

    /**
     * Gets all Server controller descriptors, such as FTP, CIFS etc.
     * 
     * @return a collection of descriptors to return.
     */
    public Collection<DeviceDescriptor> getAllServerControllerDescriptors() {

        // Only user descriptors are scanned, so FTP or CIFS entries in the system list are
        // excluded. The returned list is new and modifiable.
        Iterator iter = getUserDeviceDescriptors().iterator();
        Collection<DeviceDescriptor> descriptors = new ArrayList<DeviceDescriptor>();
        DeviceDescriptor tempDescriptor = null;

        while (iter.hasNext()) {
            tempDescriptor = (DeviceDescriptor) iter.next();
            if (tempDescriptor instanceof FTPDeviceDescriptor || tempDescriptor instanceof CIFSDescriptor) {
                descriptors.add(tempDescriptor);
            }
        }
        return descriptors;
    }

    /**
     * Sets the WINS server address in the static jcifs configuration, used for all connections.
     * 
     * @param winsServer
     *            to use for all connections; ignored if null
     * 
     */
    public void setCIFSProperties(String winsServer) {
        // jcifs Config is static, so this applies to every jcifs connection in the JVM, not just
        // this agent. Passing null leaves the previous value in place.
        if (winsServer != null) {
            log.info("Setting WINS Server address to " + winsServer);
            Config.setProperty("jcifs.netbios.wins", winsServer);
        }
    }
    
   

    /**
     * All mutable fields take part, including both descriptor lists and online. Equality and hash
     * change as the agent changes, so do not mutate an agent used as a hash key. Subclasses are
     * never equal because getClass is compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        if (o.getClass() != this.getClass()) {
            return false;
        }

        Agent castedObj = (Agent) o;
        return
                // Compare the mountableCommands objects
                ((mountableCommands == null) ? castedObj.mountableCommands == null : mountableCommands
                        .equals(castedObj.mountableCommands)) &&
                // Compare the userDeviceDescriptors objects
                        ((userDeviceDescriptors == null) ? castedObj.userDeviceDescriptors == null
                                : userDeviceDescriptors.equals(castedObj.userDeviceDescriptors)) &&
                        // Compare the systemDescriptors objects
                        ((systemDescriptors == null) ? castedObj.systemDescriptors == null : systemDescriptors
                                .equals(castedObj.systemDescriptors)) &&
                        // Compare the ipAddress objects
                        ((ipAddress == null) ? castedObj.ipAddress == null : ipAddress.equals(castedObj.ipAddress)) &&
                        // Compare the name objects
                        ((name == null) ? castedObj.name == null : name.equals(castedObj.name)) &&
                        // Compare the rmiPort objects
                        rmiPort == castedObj.rmiPort &&
                        // Compare the httpPort objects
                        httpPort == castedObj.httpPort &&
                        // Compare the online objects
                        online == castedObj.online;
    }

    @Override
    public int hashCode() {
        // This covers the same fields as equals, with multiplier 31. The 1231 and 1237 for the
        // boolean match Boolean.hashCode.
        int hashCode = 1;

        hashCode = 31 * hashCode + ((mountableCommands == null) ? 0 : mountableCommands.hashCode());

        hashCode = 31 * hashCode + ((userDeviceDescriptors == null) ? 0 : userDeviceDescriptors.hashCode());

        hashCode = 31 * hashCode + ((systemDescriptors == null) ? 0 : systemDescriptors.hashCode());

        hashCode = 31 * hashCode + ((ipAddress == null) ? 0 : ipAddress.hashCode());

        hashCode = 31 * hashCode + ((name == null) ? 0 : name.hashCode());

        hashCode = 31 * hashCode + rmiPort;

        hashCode = 31 * hashCode + httpPort;

        hashCode = 31 * hashCode + (online ? 1231 : 1237);

        return hashCode;
    }

    @Override
    public String toString() {
        final StringBuffer buffer = new StringBuffer();
        buffer.append("[Agent:");
        buffer.append(" name: ");
        buffer.append(name);
        buffer.append(" ipAddress: ");
        buffer.append(ipAddress);        
        buffer.append(" mountableCommands: ");
        buffer.append(mountableCommands);
        buffer.append(" userDeviceDescriptors: ");
        buffer.append(userDeviceDescriptors);
        buffer.append(" systemDescriptors: ");
        buffer.append(systemDescriptors);
        buffer.append(" rmiPort: ");
        buffer.append(rmiPort);
        buffer.append(" httpPort: ");
        buffer.append(httpPort);
        buffer.append(" online: ");
        buffer.append(online);
        buffer.append("]");
        return buffer.toString();
    }

    
}
