// Stand-in for the outside Simple HTTP engine (simple.http), which no registry serves:
// only the members this project uses, serving through the JDK's com.sun.net.httpserver.
package simple.http.serve;

/**
 * Locates a context's configuration files (none here).
 */
public interface Locator {
}
