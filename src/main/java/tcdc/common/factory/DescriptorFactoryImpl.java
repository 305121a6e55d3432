/*
 * Describes the file systems of this machine and keeps the user's own descriptors beside them.
 * discoverDevices resolves this host and gathers mount points and their types from findMountPoints
 * and tcdc.removable.media. It then makes one descriptor per mount point. getSystemDescriptors
 * runs discovery once and caches the result until uninitialize clears it, and getEveryDescriptor
 * and getSystemDriveDescriptor read that cache. The user list changes through add, remove, set,
 * uninitialize and the live list that getUserDescriptors returns.
 */
package tcdc.common.factory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

import tcdc.common.beans.descriptor.CDROMDescriptorImpl;
import tcdc.common.beans.descriptor.DeviceDescriptor;
import tcdc.common.beans.descriptor.FTPDeviceDescriptor;
import tcdc.common.beans.descriptor.FTPDeviceDescriptorImpl;
import tcdc.common.beans.descriptor.MountableDeviceDescriptor;
import tcdc.common.beans.descriptor.StandardDeviceDescriptor;
import tcdc.common.beans.device.commands.RemovableOperationsCommands;
import tcdc.common.util.Resolver;

/**
 * Finds the file systems of this machine: the root file system and every local file system
 * mounted (from /proc/mounts, skipping virtual ones), or the file system roots where there is no
 * /proc/mounts. CD media (iso9660, udf, and the directories named by tcdc.removable.media, which
 * stand in for them) are described as CD drives. The user's descriptors are kept in a list of its
 * own.
 */
public class DescriptorFactoryImpl implements DescriptorFactory {

    private static final Logger logger = Logger.getLogger(DescriptorFactoryImpl.class);

    /**
     * Read line by line, each line giving device, mount point, type and options separated by white
     * space.
     */
    private static final File MOUNTS = new File("/proc/mounts");

    /**
     * File system types that hold no files of a user (kernel, memory and container plumbing).
     */
    private static final Set<String> VIRTUAL_FILE_SYSTEMS = new HashSet<String>(Arrays.asList(new String[] {
            "proc", "sysfs", "devpts", "devtmpfs", "tmpfs", "ramfs", "cgroup", "cgroup2", "mqueue", "securityfs",
            "debugfs", "tracefs", "pstore", "bpf", "hugetlbfs", "autofs", "configfs", "fusectl", "binfmt_misc",
            "rpc_pipefs", "nsfs", "efivarfs", "selinuxfs", "squashfs", "overlay", "fuse.gvfsd-fuse", "fuse.portal",
            "nfsd", "shm"}));

    /**
     * File system types of CD media; a file system of these types is described as a CD drive.
     */
    private static final Set<String> CD_FILE_SYSTEMS = new HashSet<String>(Arrays.asList(new String[] {"iso9660", "udf"}));

    /**
     * System property naming directories (separated as in a class path) that stand in for CD
     * media: each is described as a CD drive mounted there.
     */
    public static final String REMOVABLE_MEDIA_PROPERTY = "tcdc.removable.media";

    private static final String[] VIRTUAL_DIRECTORIES = {"/proc", "/sys", "/dev", "/run"};

    private static final Pattern OCTAL_ESCAPE = Pattern.compile("\\\\([0-7]{3})");

    /**
     * Cache filled by the first getSystemDescriptors call; null means discovery has not run yet.
     */
    private List<DeviceDescriptor> systemDescriptors;
    /**
     * Handed out as is by getUserDescriptors, so changes that callers make land here.
     */
    private List<DeviceDescriptor> userDescriptors = new ArrayList<DeviceDescriptor>();
    private RemovableOperationsCommands commands;

    public DescriptorFactoryImpl() {
    }

    public void initialize() throws FactoryException {
        // Runs discovery at once and fills the cache, so a discovery failure surfaces from
        // initialize.
        getSystemDescriptors();
    }

    public void uninitialize() throws FactoryException {
        systemDescriptors = null;
        userDescriptors.clear();
    }

    /**
     * Synchronized so that concurrent first calls discover only once and all see the same cache.
     */
    public synchronized Collection<DeviceDescriptor> getSystemDescriptors() throws FactoryException {
        if (systemDescriptors == null) {
            systemDescriptors = new ArrayList<DeviceDescriptor>(discoverDevices());
        }
        // A fresh copy each time, so callers cannot change the cache.
        return new ArrayList<DeviceDescriptor>(systemDescriptors);
    }

    public Collection<DeviceDescriptor> getUserDescriptors() {
        return userDescriptors;
    }

    public void setUserDescriptors(Collection<DeviceDescriptor> descriptors) {
        // Copied, so later changes to the caller's collection do not reach the factory.
        userDescriptors = new ArrayList<DeviceDescriptor>(descriptors);
    }

    public Collection<DeviceDescriptor> getEveryDescriptor() throws FactoryException {
        List<DeviceDescriptor> every = new ArrayList<DeviceDescriptor>(userDescriptors);
        for (DeviceDescriptor descriptor : getSystemDescriptors()) {
            // User descriptors come first and win: a mountable system descriptor is dropped when
            // one already listed has its mount point, so a user descriptor at /media/cdrom hides
            // the discovered one.
            if (!(descriptor instanceof MountableDeviceDescriptor)
                    || findByMountPoint(every, ((MountableDeviceDescriptor) descriptor).getMountPoint()) == null) {
                every.add(descriptor);
            }
        }
        return every;
    }

    private static MountableDeviceDescriptor findByMountPoint(Collection<DeviceDescriptor> descriptors, String mountPoint) {
        for (DeviceDescriptor descriptor : descriptors) {
            if (descriptor instanceof MountableDeviceDescriptor
                    && mountPoint.equals(((MountableDeviceDescriptor) descriptor).getMountPoint())) {
                return (MountableDeviceDescriptor) descriptor;
            }
        }
        return null;
    }

    /**
     * A descriptor, named by its mount point, for each file system found.
     */
    public Collection<DeviceDescriptor> discoverDevices() throws FactoryException {
        InetAddress host;
        try {
            // Every descriptor gets this host; if the host cannot be resolved, nothing is
            // discovered.
            host = Resolver.getLocalHost();
        } catch (UnknownHostException e) {
            throw new FactoryException("Unable to resolve this host", e);
        }
        List<DeviceDescriptor> found = new ArrayList<DeviceDescriptor>();
        Map<String, String> mountPoints = findMountPoints();
        String media = System.getProperty(REMOVABLE_MEDIA_PROPERTY);
        // An unset or blank property adds nothing; each listed directory is made absolute and
        // typed iso9660, which makes it a CD drive even when /proc/mounts gave it another type.
        if (media != null && media.trim().length() > 0) {
            String[] dirs = media.trim().split(File.pathSeparator);
            for (int i = 0; i < dirs.length; i++) {
                // Putting an existing key replaces its type but keeps its place in the order.
                mountPoints.put(new File(dirs[i]).getAbsolutePath(), "iso9660");
            }
        }
        for (Map.Entry<String, String> mount : mountPoints.entrySet()) {
            String mountPoint = mount.getKey();
            // Types are matched exactly, so an empty type, from the listRoots fallback or a root
            // that /proc/mounts does not list, gives a standard descriptor.
            StandardDeviceDescriptor descriptor = CD_FILE_SYSTEMS.contains(mount.getValue())
                    ? new CDROMDescriptorImpl() : new StandardDeviceDescriptor();
            descriptor.setName(mountPoint);
            descriptor.setMountPoint(mountPoint);
            descriptor.setHost(host);
            found.add(descriptor);
        }
        logger.debug("Found the devices " + found);
        return found;
    }

    private Map<String, String> findMountPoints() throws FactoryException {
        // Insertion order fixes the order of the descriptors, so the root comes first.
        Map<String, String> mountPoints = new LinkedHashMap<String, String>();
        // Without a readable /proc/mounts, each file system root, e.g. C:\ on Windows, is taken
        // with an empty type.
        if (!MOUNTS.canRead()) {
            File[] roots = File.listRoots();
            for (int i = 0; i < roots.length; i++) {
                mountPoints.put(roots[i].getPath(), "");
            }
            return mountPoints;
        }
        // The root is put first with no type, so it is listed even if /proc/mounts lacks it; a
        // later line for / sets its type without moving it.
        mountPoints.put("/", "");
        try {
            BufferedReader reader = new BufferedReader(new FileReader(MOUNTS));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    String[] fields = line.trim().split("\\s+");
                    // Lines with fewer than three fields cannot give both a mount point and a
                    // type, and are skipped.
                    if (fields.length < 3) {
                        continue;
                    }
                    String mountPoint = unescape(fields[1]);
                    // A mount is kept when its type is not virtual, it lies outside /proc, /sys,
                    // /dev and /run, and its directory exists; a later line for the same point
                    // replaces the earlier type.
                    if (!VIRTUAL_FILE_SYSTEMS.contains(fields[2]) && !isUnderVirtualDirectory(mountPoint)
                            && new File(mountPoint).isDirectory()) {
                        mountPoints.put(mountPoint, fields[2]);
                    }
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            throw new FactoryException("Unable to read " + MOUNTS, e);
        }
        return mountPoints;
    }

    private static boolean isUnderVirtualDirectory(String mountPoint) {
        for (int i = 0; i < VIRTUAL_DIRECTORIES.length; i++) {
            // The added slash keeps /running from counting as under /run, while /run and /run/user
            // both count.
            if (mountPoint.equals(VIRTUAL_DIRECTORIES[i]) || mountPoint.startsWith(VIRTUAL_DIRECTORIES[i] + "/")) {
                return true;
            }
        }
        return false;
    }

    /**
     * /proc/mounts writes a space as \040 and the like.
     */
    private static String unescape(String field) {
        Matcher m = OCTAL_ESCAPE.matcher(field);
        StringBuffer result = new StringBuffer();
        while (m.find()) {
            // Octal 040 parses to 32, a space, so /media/my\040disk becomes /media/my disk;
            // quoteReplacement stops a decoded backslash or dollar sign from being read as
            // replacement syntax.
            m.appendReplacement(result, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(m.group(1), 8))));
        }
        m.appendTail(result);
        return result.toString();
    }

    /**
     * The system file system mounted at / (on Windows, the first drive).
     */
    public MountableDeviceDescriptor getSystemDriveDescriptor() throws FactoryException {
        Collection<DeviceDescriptor> system = getSystemDescriptors();
        // With /proc/mounts the root is always among the mount points found; otherwise, as with
        // drive letters, the first mountable descriptor in discovery order is taken.
        MountableDeviceDescriptor root = findByMountPoint(system, "/");
        if (root != null) {
            return root;
        }
        for (DeviceDescriptor descriptor : system) {
            if (descriptor instanceof MountableDeviceDescriptor) {
                return (MountableDeviceDescriptor) descriptor;
            }
        }
        throw new DescriptorNotFoundException("No file system was found on this machine");
    }

    public FTPDeviceDescriptor getFTPDescriptor(String host, int port, String username, String password) {
        return new FTPDeviceDescriptorImpl(host, port, username, password);
    }

    public void setCommands(RemovableOperationsCommands commands) {
        this.commands = commands;
    }

    /**
     * Adds a descriptor for a device not described yet.
     */
    public void addUserDescriptor(DeviceDescriptor descriptor) throws DescriptorEditingException {
        for (Iterator<DeviceDescriptor> iter = userDescriptors.iterator(); iter.hasNext();) {
            // Duplicates are judged by isSameDevice, not equals, and only against user
            // descriptors; system descriptors never block an add.
            if (descriptor.isSameDevice(iter.next())) {
                throw new DescriptorEditingException("A descriptor for the device " + descriptor.getName() + " exists already");
            }
        }
        userDescriptors.add(descriptor);
    }

    public void removeUserDescriptor(DeviceDescriptor descriptor) throws DescriptorNotFoundException {
        // List.remove matches by equals and removes only the first match.
        if (!userDescriptors.remove(descriptor)) {
            throw new DescriptorNotFoundException("No user descriptor " + descriptor);
        }
    }
}
