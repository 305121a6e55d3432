package tcdc.common.beans.io;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

import tcdc.common.exception.CommonException;
import tcdc.common.factory.FactoryFactory;

/**
 * Reads a file this machine reaches itself (local, Samba or FTP) through the device factory.
 */
public class LocalStreamReader implements StreamReader {

    public InputStream readFile(URI uri) throws CommonException, IOException {
        return FactoryFactory.getDeviceFactory().getFileOrDirectoryFor(uri).getReadStream();
    }
}
