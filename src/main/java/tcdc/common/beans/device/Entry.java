package tcdc.common.beans.device;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.UnknownHostException;

import tcdc.common.beans.descriptor.DeviceDescriptor;
import tcdc.common.beans.device.attributes.Attributes;
import tcdc.common.exception.CommonException;
import tcdc.common.exception.FileOpException;

/**
 * A file or directory on a device. A handle may name something that does not exist yet.
 */
public interface Entry extends Serializable {

    /**
     * The last part of the name.
     */
    String getName();

    /**
     * The name by which the device finds the entry again (a path, or for a share its smb URL).
     */
    String getFullName();

    /**
     * The full name without any link notation a device's listing adds to it.
     */
    String getFullNameNoLink();

    boolean exists() throws FileOpException;

    boolean isFile();

    boolean isDirectory();

    Attributes getAttributes() throws CommonException;

    Device getDevice();

    DeviceDescriptor getDeviceDescriptor();

    /**
     * The directory holding this entry; null at the device root.
     */
    Entry getParent();

    /**
     * False at the device root.
     */
    boolean getHasParent();

    /**
     * Renames the entry within its directory.
     *
     * @return the entry under its new name
     */
    Entry rename(String newName) throws CommonException;

    void remove() throws CommonException;

    URI toURI() throws UnknownHostException, MalformedURLException;
}
