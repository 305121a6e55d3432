/*
 * Holds an FTP server's address, login and connection options, defaulting to port 21, a 30-second
 * timeout and active mode. test() checks the settings by opening an FTPDevice over this descriptor
 * and listing its root. isSameDevice, hashCode and toURI use only host, port and user, while
 * equals compares every setting through values().
 */
package tcdc.common.beans.descriptor;

import java.net.URI;
import java.net.URISyntaxException;

import tcdc.common.beans.CompareHelper;
import tcdc.common.beans.device.FTPDevice;

/**
 * An FTP server used as a device.
 */
public class FTPDeviceDescriptorImpl extends AbstractLoginDescriptor implements FTPDeviceDescriptor {

    private static final long serialVersionUID = 1L;

    private String hostName;
    private int port = 21;
    private int timeout = 30;
    private boolean passive;
    private boolean performExplicitLinkParsing;

    public FTPDeviceDescriptorImpl() {
    }

    public FTPDeviceDescriptorImpl(String hostName, int port, String username, String password) {
        // The name defaults to the host name.
        setName(hostName);
        this.hostName = hostName;
        this.port = port;
        this.username = username;
        this.password = password;
    }

    /**
     * Logs in and lists the top directory.
     */
    public void test() throws TestException {
        FTPDevice device = new FTPDevice(this);
        try {
            device.getRoot().getDirectoryContents();
        } catch (Exception e) {
            // Any failure, checked or unchecked, becomes a TestException that names host and port
            // and keeps the original as its cause.
            throw new TestException("Unable to log in to and list the FTP server " + hostName + ":" + port, e);
        } finally {
            // This runs after success and failure alike, so the device is disconnected whether or
            // not the listing worked.
            device.disconnect();
        }
    }

    /**
     * The same server when host (ignoring case), port and user name are.
     */
    public boolean isSameDevice(DeviceDescriptor other) {
        if (!(other instanceof FTPDeviceDescriptor)) {
            return false;
        }
        FTPDeviceDescriptor ftp = (FTPDeviceDescriptor) other;
        // Host case is ignored, while the password, timeout and flags don't count. A null host
        // never matches.
        return hostName != null && hostName.equalsIgnoreCase(ftp.getHostName()) && port == ftp.getPort()
                && CompareHelper.safeEquals(username, ftp.getUsername());
    }

    public URI toURI() throws URISyntaxException {
        return new URI("ftp", username, hostName, port, null, null, null);
    }

    protected Object[] values() {
        // Port, timeout and the two flags are boxed here, so CompareHelper.safeEquals compares
        // them by value.
        return new Object[] {hostName, port, username, password, timeout, passive, performExplicitLinkParsing};
    }

    public int hashCode() {
        // Host, port and user name are all compared by equals too, so equal descriptors hash
        // alike.
        return hash(hostName, port, username);
    }

    public String toString() {
        return "FTP device " + getName() + " [" + username + "@" + hostName + ":" + port + "]";
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public boolean isPassive() {
        return passive;
    }

    public void setPassive(boolean passive) {
        this.passive = passive;
    }

    public boolean getPerformExplicitLinkParsing() {
        return performExplicitLinkParsing;
    }

    public void setPerformExplicitLinkParsing(boolean b) {
        performExplicitLinkParsing = b;
    }
}
