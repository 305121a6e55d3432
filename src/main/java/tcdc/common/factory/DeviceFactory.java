package tcdc.common.factory;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.pool.BasePoolableObjectFactory;
import org.apache.commons.pool.ObjectPool;
import org.apache.log4j.Logger;

import tcdc.common.beans.StreamCopier;
import tcdc.common.beans.descriptor.CIFSDescriptor;
import tcdc.common.beans.descriptor.DeviceDescriptor;
import tcdc.common.beans.descriptor.FTPDeviceDescriptor;
import tcdc.common.beans.descriptor.MountableDeviceDescriptor;
import tcdc.common.beans.descriptor.RemovableDeviceDescriptor;
import tcdc.common.beans.device.CIFSDevice;
import tcdc.common.beans.device.Device;
import tcdc.common.beans.device.FTPDevice;
import tcdc.common.beans.device.FileOrDirectory;
import tcdc.common.beans.device.LocalDevice;
import tcdc.common.beans.device.RemovableDevice;
import tcdc.common.beans.pool.NotInPoolException;
import tcdc.common.exception.FileOpException;

/**
 * Gives the device, and the file or directory, that a path or URI names. A local path belongs to
 * the described file system with the longest mount point holding it; smb and ftp URIs belong to
 * the share or server described for their host, among the descriptors of the descriptor factory
 * and those the server registers.
 */
public class DeviceFactory {

    private static final Logger logger = Logger.getLogger(DeviceFactory.class);

    private DescriptorFactory descriptorFactory;

    private final List<DeviceDescriptor> serverDescriptors = new ArrayList<DeviceDescriptor>();

    /**
     * The devices in use, one per descriptor (an FTP device keeps its connection).
     */
    private final Map<DeviceDescriptor, Device> devices = new HashMap<DeviceDescriptor, Device>();

    /**
     * Counts out the stream copiers in use: each copier handed out holds an object of the pool
     * until it is returned.
     */
    private final ObjectPool copierPool = new DefaultObjectPoolCreationStrategy().createObjectPool(
            new BasePoolableObjectFactory() {
                public Object makeObject() {
                    return new Object();
                }
            });

    private final Map<StreamCopier, Object> copiersOut = new IdentityHashMap<StreamCopier, Object>();

    public DeviceFactory() {
    }

    /**
     * The descriptor factory whose descriptors name the devices; FactoryFactory's when not set.
     */
    public void setDescriptorFactory(DescriptorFactory descriptorFactory) {
        this.descriptorFactory = descriptorFactory;
    }

    private Collection<DeviceDescriptor> knownDescriptors() throws DeviceNotFoundException {
        DescriptorFactory factory = descriptorFactory != null ? descriptorFactory : FactoryFactory.getDescriptorFactory();
        List<DeviceDescriptor> known = new ArrayList<DeviceDescriptor>();
        try {
            known.addAll(factory.getEveryDescriptor());
        } catch (FactoryException e) {
            throw new DeviceNotFoundException("Unable to get the descriptors of this machine", e);
        }
        synchronized (serverDescriptors) {
            known.addAll(serverDescriptors);
        }
        return known;
    }

    /**
     * The device for a descriptor, made when first asked for.
     */
    public Device getDevice(DeviceDescriptor descriptor) throws DeviceNotFoundException {
        synchronized (devices) {
            Device device = devices.get(descriptor);
            if (device == null) {
                if (descriptor instanceof CIFSDescriptor) {
                    device = new CIFSDevice((CIFSDescriptor) descriptor);
                } else if (descriptor instanceof FTPDeviceDescriptor) {
                    device = new FTPDevice((FTPDeviceDescriptor) descriptor);
                } else if (descriptor instanceof RemovableDeviceDescriptor) {
                    device = new RemovableDevice((RemovableDeviceDescriptor) descriptor);
                } else if (descriptor instanceof MountableDeviceDescriptor) {
                    device = new LocalDevice((MountableDeviceDescriptor) descriptor);
                } else {
                    throw new DeviceNotFoundException("There is no kind of device for the descriptor " + descriptor);
                }
                devices.put(descriptor, device);
            }
            return device;
        }
    }

    /**
     * The device holding what the URI names: for smb and ftp the share or server described for its
     * host, otherwise the local device of its path.
     */
    public Device getDeviceForPath(URI uri) throws DeviceNotFoundException {
        String scheme = uri.getScheme();
        if ("smb".equalsIgnoreCase(scheme) || "ftp".equalsIgnoreCase(scheme)) {
            for (DeviceDescriptor descriptor : knownDescriptors()) {
                if (describes(descriptor, uri)) {
                    return getDevice(descriptor);
                }
            }
            throw new DeviceNotFoundException("No device is described for " + uri);
        }
        return getDeviceForPath(uri.getPath());
    }

    private static boolean describes(DeviceDescriptor descriptor, URI uri) {
        String host = uri.getHost();
        if (descriptor instanceof CIFSDescriptor && "smb".equalsIgnoreCase(uri.getScheme())) {
            CIFSDescriptor cifs = (CIFSDescriptor) descriptor;
            String path = uri.getPath() == null ? "" : uri.getPath().replaceAll("^/+", "");
            String share = path.indexOf('/') < 0 ? path : path.substring(0, path.indexOf('/'));
            return host != null && host.equalsIgnoreCase(cifs.getServer()) && share.equalsIgnoreCase(cifs.getShare());
        }
        if (descriptor instanceof FTPDeviceDescriptor && "ftp".equalsIgnoreCase(uri.getScheme())) {
            FTPDeviceDescriptor ftp = (FTPDeviceDescriptor) descriptor;
            return host != null && host.equalsIgnoreCase(ftp.getHostName())
                    && (uri.getPort() == -1 || uri.getPort() == ftp.getPort())
                    && (uri.getUserInfo() == null || uri.getUserInfo().equals(ftp.getUsername()));
        }
        return false;
    }

    /**
     * The local device with the longest mount point holding the path.
     */
    public Device getDeviceForPath(String path) throws DeviceNotFoundException {
        if (path == null) {
            throw new DeviceNotFoundException("No path given");
        }
        MountableDeviceDescriptor best = null;
        for (DeviceDescriptor descriptor : knownDescriptors()) {
            if (descriptor instanceof MountableDeviceDescriptor) {
                MountableDeviceDescriptor mountable = (MountableDeviceDescriptor) descriptor;
                String mountPoint = mountable.getMountPoint();
                if (mountPoint != null && isUnder(path, mountPoint)
                        && (best == null || mountPoint.length() > best.getMountPoint().length())) {
                    best = mountable;
                }
            }
        }
        if (best == null) {
            throw new DeviceNotFoundException("No device holds the path " + path);
        }
        return getDevice(best);
    }

    /**
     * Whether the path is the mount point or lies below it, with either separator.
     */
    public static boolean isUnder(String path, String mountPoint) {
        String p = path.replace('\\', '/');
        String m = mountPoint.replace('\\', '/');
        if (m.endsWith("/")) {
            m = m.substring(0, m.length() - 1);
        }
        boolean ignoreCase = File.separatorChar == '\\';
        return p.regionMatches(ignoreCase, 0, m, 0, m.length()) && (p.length() == m.length() || p.charAt(m.length()) == '/');
    }

    /**
     * A handle for what the URI names, existing or not.
     */
    public FileOrDirectory getFileOrDirectoryFor(URI uri) throws FactoryException {
        Device device = getDeviceForPath(uri);
        String path = uri.getPath() == null || uri.getPath().length() == 0 ? "/" : uri.getPath();
        try {
            if ("smb".equalsIgnoreCase(uri.getScheme())) {
                return device.getFileOrDirectoryNamedByPath("smb://" + uri.getHost() + path);
            }
            return device.getFileOrDirectoryNamedByPath(path);
        } catch (FileOpException e) {
            throw new FactoryException("Unable to find " + uri, e);
        }
    }

    /**
     * A handle for a local path, or for an smb or ftp URI given as a string.
     */
    public FileOrDirectory getFileOrDirectoryFor(String path) throws FactoryException {
        if (path.startsWith("smb://") || path.startsWith("ftp://")) {
            try {
                return getFileOrDirectoryFor(new URI(path));
            } catch (URISyntaxException e) {
                throw new FactoryException("Invalid address " + path, e);
            }
        }
        try {
            return getDeviceForPath(path).getFileOrDirectoryNamedByPath(path);
        } catch (FileOpException e) {
            throw new FactoryException("Unable to find " + path, e);
        }
    }

    /**
     * A copier between the streams; give it back with returnCopierToPool.
     */
    public StreamCopier getStreamCopier(InputStream in, OutputStream out) throws FactoryException {
        Object token;
        try {
            token = copierPool.borrowObject();
        } catch (Exception e) {
            throw new FactoryException("Unable to get a stream copier", e);
        }
        StreamCopier copier = new StreamCopier(in, out);
        synchronized (copiersOut) {
            copiersOut.put(copier, token);
        }
        return copier;
    }

    public void returnCopierToPool(StreamCopier copier) throws NotInPoolException {
        Object token;
        synchronized (copiersOut) {
            token = copiersOut.remove(copier);
        }
        if (token == null) {
            throw new NotInPoolException("The stream copier " + copier + " was not handed out by this factory");
        }
        try {
            copierPool.returnObject(token);
        } catch (Exception e) {
            throw new NotInPoolException("Unable to return the stream copier to the pool", e);
        }
    }

    /**
     * Replaces the descriptors the server controls (FTP servers, shares); devices in use for the
     * old ones are let go.
     */
    public void reRegisterServerDescriptors(Collection descriptors) {
        synchronized (serverDescriptors) {
            synchronized (devices) {
                for (Iterator<DeviceDescriptor> iter = serverDescriptors.iterator(); iter.hasNext();) {
                    Device device = devices.remove(iter.next());
                    if (device instanceof FTPDevice) {
                        ((FTPDevice) device).disconnect();
                    }
                }
            }
            serverDescriptors.clear();
            if (descriptors != null) {
                for (Iterator iter = descriptors.iterator(); iter.hasNext();) {
                    serverDescriptors.add((DeviceDescriptor) iter.next());
                }
            }
            logger.info("Registered the server's descriptors " + serverDescriptors);
        }
    }
}
