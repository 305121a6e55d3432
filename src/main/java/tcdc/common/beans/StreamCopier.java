package tcdc.common.beans;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import tcdc.da4.beans.Flag;

/**
 * Copies one stream into another in chunks. Neither stream is closed here.
 */
public class StreamCopier {

    private static final int CHUNK_SIZE = 64 * 1024;

    private final InputStream in;
    private final OutputStream out;

    public StreamCopier(InputStream in, OutputStream out) {
        this.in = in;
        this.out = out;
    }

    /**
     * @return the number of bytes copied
     */
    public long copyStreamToStream() throws IOException {
        return copyStreamToStream(null);
    }

    /**
     * Copies until the input ends or, between chunks, the stop flag is set.
     *
     * @return the number of bytes copied
     */
    public long copyStreamToStream(Flag stop) throws IOException {
        byte[] buffer = new byte[CHUNK_SIZE];
        long total = 0;
        int read;
        while ((stop == null || !stop.isSet()) && (read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
            total += read;
        }
        out.flush();
        return total;
    }
}
