package tcdc.common.beans.descriptor;

import java.net.MalformedURLException;

import jcifs.Config;
import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbFile;

import tcdc.common.beans.CompareHelper;

/**
 * A Windows (SMB/CIFS) share, reached through jcifs.
 */
public class CIFSDescriptor implements DeviceDescriptor {

    private static final long serialVersionUID = 1L;

    static {
        // A server's name is looked up in WINS (where set) and DNS, never by a NetBIOS broadcast.
        if (Config.getProperty("jcifs.resolveOrder") == null) {
            Config.setProperty("jcifs.resolveOrder", "LMHOSTS,WINS,DNS");
        }
    }

    private String name;
    private String server;
    private String share;
    private String username;
    private String password;
    private String domain;

    public CIFSDescriptor() {
    }

    public CIFSDescriptor(String server, String share) {
        this.name = server + "/" + share;
        this.server = server;
        this.share = share;
    }

    /**
     * smb://server/share/
     */
    public String getShareURL() {
        return "smb://" + server + "/" + share + "/";
    }

    /**
     * The credentials of the descriptor; null (jcifs' defaults) when no user name is set.
     */
    public NtlmPasswordAuthentication getAuthentication() {
        if (username == null || username.length() == 0) {
            return null;
        }
        return new NtlmPasswordAuthentication(domain, username, password);
    }

    /**
     * Lists the share.
     */
    public void test() throws TestException {
        if (server == null || server.length() == 0 || share == null || share.length() == 0) {
            throw new TestException("Both the server and the share must be set");
        }
        try {
            new SmbFile(getShareURL(), getAuthentication()).list();
        } catch (MalformedURLException e) {
            throw new TestException("The share " + getShareURL() + " is not a valid address", e);
        } catch (Exception e) {
            throw new TestException("Unable to list the share " + getShareURL(), e);
        }
    }

    /**
     * The same share when server and share name are, ignoring case.
     */
    public boolean isSameDevice(DeviceDescriptor other) {
        if (!(other instanceof CIFSDescriptor)) {
            return false;
        }
        CIFSDescriptor cifs = (CIFSDescriptor) other;
        return server != null && share != null && server.equalsIgnoreCase(cifs.server)
                && share.equalsIgnoreCase(cifs.share);
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        CIFSDescriptor other = (CIFSDescriptor) o;
        return CompareHelper.safeEquals(name, other.name) && CompareHelper.safeEquals(server, other.server)
                && CompareHelper.safeEquals(share, other.share) && CompareHelper.safeEquals(username, other.username)
                && CompareHelper.safeEquals(password, other.password) && CompareHelper.safeEquals(domain, other.domain);
    }

    public int hashCode() {
        int result = server != null ? server.toLowerCase().hashCode() : 0;
        return 29 * result + (share != null ? share.toLowerCase().hashCode() : 0);
    }

    public String toString() {
        return "CIFS device " + name + " [" + getShareURL() + "]";
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getShare() {
        return share;
    }

    public void setShare(String share) {
        this.share = share;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }
}
