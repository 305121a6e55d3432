// Stand-in for the outside Simple HTTP engine (simple.http), which no registry serves:
// only the members this project uses, serving through the JDK's com.sun.net.httpserver.
package simple.http.serve;

import org.apache.log4j.Logger;

import simple.http.Request;
import simple.http.Response;

/**
 * A resource whose subclasses write the response in process(); a failure there answers 500.
 */
public abstract class BasicResource implements Resource {

    private static final Logger logger = Logger.getLogger(BasicResource.class);

    protected final Context context;

    public BasicResource(Context context) {
        this.context = context;
    }

    public void handle(Request req, Response resp) {
        try {
            process(req, resp);
        } catch (Exception e) {
            logger.error("Error answering " + req.getURI(), e);
            handle(req, resp, 500);
        }
    }

    protected abstract void process(Request req, Response resp) throws Exception;

    /**
     * Answers with the given status code and no body.
     */
    protected void handle(Request req, Response resp, int code) {
        try {
            resp.setCode(code);
            resp.getOutputStream(-1).close();
        } catch (Exception e) {
            logger.debug("Unable to send status " + code + " for " + req.getURI(), e);
        }
    }
}
