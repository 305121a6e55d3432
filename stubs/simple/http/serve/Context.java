// Stand-in for the outside Simple HTTP engine (simple.http), which no registry serves:
// only the members this project uses, serving through the JDK's com.sun.net.httpserver.
package simple.http.serve;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.Properties;

/**
 * Maps request targets to files, their types and contents.
 */
public interface Context {

    String getBasePath();

    String getRealPath(String target);

    String getRequestPath(String target);

    File getFile(String target);

    Locale getLocale(String target);

    String getMimeType(String target);

    String getName(String target);

    void doIndex(Indexable index, String target);

    Content getContent(String target) throws IOException;

    Properties getProperties(String target) throws IOException;

    Locator getLocator();

    Format getFormat();
}
