package tcdc.common.beans.descriptor;

import java.io.Serializable;

/**
 * Describes a device that an agent can read from or write to: a local file system, a removable
 * medium, a Windows share or an FTP server. Descriptors are JavaBeans compared by value.
 */
public interface DeviceDescriptor extends Serializable, Cloneable {

    String getName();

    void setName(String name);

    /**
     * Checks that the device described can be used from this machine.
     *
     * @throws TestException naming what is wrong
     */
    void test() throws TestException;

    /**
     * True when the other descriptor names the same physical device, whatever its other settings.
     */
    boolean isSameDevice(DeviceDescriptor other);

    Object clone() throws CloneNotSupportedException;
}
