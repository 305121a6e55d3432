package tcdc.common.beans.io;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;

import tcdc.common.exception.CommonException;
import tcdc.common.factory.FactoryFactory;

/**
 * Writes a file this machine reaches itself (local, Samba or FTP) through the device factory.
 */
public class LocalStreamWriter implements StreamWriter {

    public OutputStream writeFile(URI uri) throws CommonException, IOException {
        return FactoryFactory.getDeviceFactory().getFileOrDirectoryFor(uri).getWriteStream();
    }
}
