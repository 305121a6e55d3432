/*
 * Describes one SMB share by server and share name, with an optional domain, user and password,
 * and turns these into what jcifs needs: the share URL and NTLM credentials. test() uses both to
 * list the share. isSameDevice and hashCode match on server and share, ignoring case, while equals
 * compares every setting exactly through values().
 */
package tcdc.common.beans.descriptor;

import java.net.MalformedURLException;

import jcifs.Config;
import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbFile;

/**
 * A Windows (SMB/CIFS) share, reached through jcifs.
 */
public class CIFSDescriptor extends AbstractLoginDescriptor {

    private static final long serialVersionUID = 1L;

    static {
        // A server's name is looked up in WINS (where set) and DNS, never by a NetBIOS broadcast.
        if (Config.getProperty("jcifs.resolveOrder") == null) {
            // This is set only when nothing else has set the order, so a value given to jcifs
            // earlier wins.
            Config.setProperty("jcifs.resolveOrder", "LMHOSTS,WINS,DNS");
        }
    }

    private String server;
    private String share;
    private String domain;

    public CIFSDescriptor() {
    }

    public CIFSDescriptor(String server, String share) {
        // The name defaults to server/share, such as files/backup for server files and share
        // backup.
        setName(server + "/" + share);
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
        if (isEmpty(username)) {
            return null;
        }
        return new NtlmPasswordAuthentication(domain, username, password);
    }

    /**
     * Lists the share.
     */
    public void test() throws TestException {
        // This check comes before getShareURL so that no URL is built from an unset part.
        if (isEmpty(server) || isEmpty(share)) {
            throw new TestException("Both the server and the share must be set");
        }
        try {
            // The listing itself is thrown away; it only has to succeed.
            new SmbFile(getShareURL(), getAuthentication()).list();
        } catch (MalformedURLException e) {
            throw new TestException("The share " + getShareURL() + " is not a valid address", e);
        } catch (Exception e) {
            // Any other failure is wrapped with the jcifs exception kept as the cause, so
            // TestException.collateMessages can show both messages.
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
        // A descriptor with no server or no share never matches, not even another descriptor with
        // the same parts unset.
        return server != null && share != null && server.equalsIgnoreCase(cifs.server)
                && share.equalsIgnoreCase(cifs.share);
    }

    protected Object[] values() {
        // The password and domain take part, so two descriptors that differ only in these are not
        // equal, though isSameDevice calls them the same share.
        return new Object[] {server, share, username, password, domain};
    }

    public int hashCode() {
        // Server and share are lower-cased to agree with isSameDevice; user, password and domain
        // are left out. Equal descriptors still hash alike.
        return hash(server != null ? server.toLowerCase() : null, share != null ? share.toLowerCase() : null);
    }

    public String toString() {
        return "CIFS device " + getName() + " [" + getShareURL() + "]";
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

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }
}
