// Stand-in for the outside Simple HTTP engine (simple.http), which no registry serves:
// only the members this project uses, serving through the JDK's com.sun.net.httpserver.
package simple.http.serve;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The body of a resource.
 */
public interface Content {

    long length();

    void write(OutputStream out) throws IOException;
}
