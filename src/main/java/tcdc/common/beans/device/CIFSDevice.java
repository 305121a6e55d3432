package tcdc.common.beans.device;

import java.net.MalformedURLException;

import jcifs.smb.SmbFile;

import tcdc.common.beans.descriptor.CIFSDescriptor;
import tcdc.common.exception.FileOpException;

/**
 * A Windows (SMB/CIFS) share, through jcifs. Full names are smb URLs without the trailing slash
 * jcifs puts on directories.
 */
public class CIFSDevice extends Device {

    private static final long serialVersionUID = 1L;

    public CIFSDevice(CIFSDescriptor descriptor) {
        super(descriptor);
    }

    CIFSDescriptor getCIFSDescriptor() {
        return (CIFSDescriptor) getDescriptor();
    }

    /**
     * The SmbFile for an smb URL or for a path within the share.
     */
    SmbFile smbFile(String path) throws FileOpException {
        CIFSDescriptor d = getCIFSDescriptor();
        String url = path.startsWith("smb://") ? path : d.getShareURL() + path.replaceAll("^/+", "");
        try {
            return new SmbFile(url, d.getAuthentication());
        } catch (MalformedURLException e) {
            throw new FileOpException("Invalid address " + url, e);
        }
    }

    public FileOrDirectory getRoot() throws FileOpException {
        return new CIFSFileOrDirectory(this, smbFile(""));
    }

    public FileOrDirectory getFileOrDirectoryNamedByPath(String path) throws FileOpException {
        return new CIFSFileOrDirectory(this, smbFile(path));
    }
}
