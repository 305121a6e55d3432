package tcdc.common.beans.io;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

import tcdc.common.exception.CommonException;

/**
 * Opens a file named by a URI for reading; the caller closes the stream.
 */
public interface StreamReader {

    public InputStream readFile(URI uri) throws CommonException, IOException;
}
