// Stand-in for the outside Simple HTTP engine (simple.http), which no registry serves:
// only the members this project uses, serving through the JDK's com.sun.net.httpserver.
package simple.http.serve;

import java.io.File;

/**
 * Receives the file a target is indexed under.
 */
public interface Indexable {

    void setFile(File file);
}
