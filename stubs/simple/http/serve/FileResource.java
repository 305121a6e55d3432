// Stand-in for the outside Simple HTTP engine (simple.http), which no registry serves:
// only the members this project uses, serving through the JDK's com.sun.net.httpserver.
package simple.http.serve;

import java.io.OutputStream;

import simple.http.Request;
import simple.http.Response;

/**
 * Sends the content of a file, as the context finds it.
 */
public class FileResource extends BasicResource {

    private final String target;

    public FileResource(Context context, String target) {
        super(context);
        this.target = target;
    }

    protected void process(Request req, Response resp) throws Exception {
        Content content = context.getContent(target);
        resp.set("Content-Type", context.getMimeType(target));
        OutputStream out = resp.getOutputStream(content.length());
        try {
            content.write(out);
        } finally {
            out.close();
        }
    }
}
