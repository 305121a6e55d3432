// Stand-in for the outside Simple HTTP engine (simple.http), which no registry serves:
// only the members this project uses, serving through the JDK's com.sun.net.httpserver.
package simple.http.serve;

/**
 * Finds the resource that answers a request's target path.
 */
public interface ResourceEngine {

    Resource lookup(String target);
}
