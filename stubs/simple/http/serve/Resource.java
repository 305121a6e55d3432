// Stand-in for the outside Simple HTTP engine (simple.http), which no registry serves:
// only the members this project uses, serving through the JDK's com.sun.net.httpserver.
package simple.http.serve;

import simple.http.Request;
import simple.http.Response;

/**
 * Something that answers a request.
 */
public interface Resource {

    void handle(Request req, Response resp);
}
