/*
 * Maps a descriptor's mount point to an absolute, normalized root directory and hands out
 * LocalFileOrDirectory handles for the local file system, resolving relative paths under that
 * root. The host is resolved once, at construction, and the entries use it to build their URIs.
 * ensureDirectoryExists relies on getFileOrDirectoryNamedByPath for its resolution and wrapping.
 */
package tcdc.common.beans.device;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;

import org.apache.log4j.Logger;

import tcdc.common.beans.descriptor.MountableDeviceDescriptor;
import tcdc.common.exception.CreateException;
import tcdc.common.exception.FileOpException;
import tcdc.common.util.Resolver;

/**
 * A file system of this machine, rooted at the descriptor's mount point.
 */
public class LocalDevice extends Device {

    private static final long serialVersionUID = 1L;
    private static final Logger logger = Logger.getLogger(LocalDevice.class);

    private final File rootFile;

    /**
     * The machine the device is on; the URIs of its entries name it.
     */
    private final InetAddress host;

    public LocalDevice(MountableDeviceDescriptor descriptor) {
        super(descriptor);
        // Made absolute and normalized so that LocalFileOrDirectory.isRoot, which compares with
        // equals, matches normalized handles. For example, mount point "data/./x" with working
        // directory /home/u becomes /home/u/data/x.
        rootFile = new File(descriptor.getMountPoint()).getAbsoluteFile().toPath().normalize().toFile();
        InetAddress localHost;
        try {
            localHost = Resolver.getLocalHost();
        } catch (UnknownHostException e) {
            logger.warn("Unable to resolve this host, using the loopback address", e);
            // Falling back to loopback means a name-resolution failure never stops the device from
            // being built.
            localHost = InetAddress.getLoopbackAddress();
        }
        host = localHost;
    }

    File getRootFile() {
        return rootFile;
    }

    InetAddress getHost() {
        return host;
    }

    public FileOrDirectory getRoot() {
        return new LocalFileOrDirectory(this, rootFile);
    }

    /**
     * A path not absolute is taken from the mount point.
     */
    public FileOrDirectory getFileOrDirectoryNamedByPath(String path) throws FileOpException {
        File file = new File(path);
        if (!file.isAbsolute()) {
            file = new File(rootFile, path);
        }
        try {
            // Normalizing removes "." and resolves "..", so "a/./b/../c" under root /mnt/r gives
            // /mnt/r/a/c. toPath throws InvalidPathException, a RuntimeException, for names the
            // default file system cannot hold.
            return new LocalFileOrDirectory(this, file.toPath().normalize().toFile());
        } catch (RuntimeException e) {
            throw new FileOpException("Invalid path " + path, e);
        }
    }

    public Directory ensureDirectoryExists(String path) throws CreateException {
        try {
            FileOrDirectory dir = getFileOrDirectoryNamedByPath(path);
            File file = dir.getDelegate();
            // mkdirs returns false when the directory already exists, so an existing directory
            // counts as success. It fails only when nothing was created and no directory is there,
            // as when a regular file holds the name.
            if (!file.mkdirs() && !file.isDirectory()) {
                throw new CreateException("Unable to create the directory " + file);
            }
            return dir;
        } catch (FileOpException e) {
            throw new CreateException("Unable to create the directory " + path, e);
        }
    }

    public String getSeparator() {
        return File.separator;
    }
}
