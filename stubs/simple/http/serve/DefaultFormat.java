// Stand-in for the outside Simple HTTP engine (simple.http), which no registry serves:
// only the members this project uses, serving through the JDK's com.sun.net.httpserver.
package simple.http.serve;

/**
 * The plain page format.
 */
public class DefaultFormat implements Format {
}
