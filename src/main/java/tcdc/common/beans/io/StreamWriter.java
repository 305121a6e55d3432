package tcdc.common.beans.io;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;

import tcdc.common.exception.CommonException;

/**
 * Opens a file named by a URI for writing; the caller closes the stream.
 */
public interface StreamWriter {

    public OutputStream writeFile(URI uri) throws CommonException, IOException;
}
