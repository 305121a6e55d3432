package tcdc.common.beans.device;

import java.io.InputStream;
import java.io.OutputStream;

import tcdc.common.beans.device.attributes.Attributes;
import tcdc.common.exception.CommonException;

/**
 * A file on a device.
 */
public interface File extends Entry {

    long size() throws CommonException;

    InputStream getReadStream() throws CommonException;

    /**
     * Creates or truncates the file.
     */
    OutputStream getWriteStream() throws CommonException;

    /**
     * Sets every attribute of the given set that this device can write.
     */
    void setFileAttributes(Attributes other) throws CommonException;
}
