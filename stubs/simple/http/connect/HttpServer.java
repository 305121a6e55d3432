// Stand-in for the outside Simple HTTP engine (simple.http), which no registry serves:
// only the members this project uses, serving through the JDK's com.sun.net.httpserver.
package simple.http.connect;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.log4j.Logger;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import simple.http.Request;
import simple.http.Response;
import simple.http.serve.ResourceEngine;

/**
 * Serves the resources of a ResourceEngine over HTTP on a port: each request's raw path is
 * looked up in the engine. start() and stop() suit a Spring init-method and destroy-method;
 * stop() frees the port.
 */
public class HttpServer implements HttpHandler {

    private static final Logger logger = Logger.getLogger(HttpServer.class);

    private ResourceEngine engine;
    private int port;
    private com.sun.net.httpserver.HttpServer server;
    private ExecutorService executor;

    public void setEngine(ResourceEngine engine) {
        this.engine = engine;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public synchronized void start() throws IOException {
        InetSocketAddress socket = new InetSocketAddress(port);
        server = com.sun.net.httpserver.HttpServer.create(socket, 0);
        server.createContext("/", this);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
        logger.info("HTTP file server listening on " + socket);
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
            logger.info("HTTP file server on port " + port + " stopped");
        }
    }

    public void handle(HttpExchange exchange) {
        try {
            engine.lookup(exchange.getRequestURI().getRawPath()).handle(new Request(exchange), new Response(exchange));
        } catch (RuntimeException e) {
            logger.error("Error serving " + exchange.getRequestURI(), e);
        } finally {
            exchange.close();
        }
    }
}
