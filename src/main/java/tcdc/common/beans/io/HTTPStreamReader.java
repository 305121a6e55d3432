package tcdc.common.beans.io;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

/**
 * Reads a file from an agent's HTTP file server, which serves each file at its absolute path.
 */
public class HTTPStreamReader implements StreamReader {

    private final String host;
    private final int port;

    /**
     * @param port the server's port, or -1 for the HTTP default
     */
    public HTTPStreamReader(String host, int port) {
        this.host = host;
        this.port = port;
    }

    /**
     * GETs the URI's path from this reader's server.
     */
    public InputStream readFile(URI uri) throws IOException {
        URL url = new URL("http", host, port, uri.getRawPath());
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        int status = connection.getResponseCode();
        if (status != HttpURLConnection.HTTP_OK) {
            connection.disconnect();
            throw new IOException("Unable to read " + url + ": the server answered " + status);
        }
        return connection.getInputStream();
    }
}
