/*
 * Declares the settings of an FTP server used as a device: address, login, timeout, passive mode
 * and a link-parsing switch. toURI names the server as an ftp URI.
 */
package tcdc.common.beans.descriptor;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * An FTP server used as a device.
 */
public interface FTPDeviceDescriptor extends DeviceDescriptor {

    String getHostName();

    void setHostName(String hostName);

    int getPort();

    void setPort(int port);

    String getUsername();

    void setUsername(String username);

    String getPassword();

    void setPassword(String password);

    /**
     * Connection timeout in seconds.
     */
    int getTimeout();

    void setTimeout(int timeout);

    /**
     * True selects passive mode, in which the client opens the data connection to the server.
     */
    boolean isPassive();

    void setPassive(boolean passive);

    boolean getPerformExplicitLinkParsing();

    void setPerformExplicitLinkParsing(boolean b);

    /**
     * ftp://user@host:port
     */
    URI toURI() throws MalformedURLException, URISyntaxException;
}
