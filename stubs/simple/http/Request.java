// Stand-in for the outside Simple HTTP engine (simple.http), which no registry serves:
// only the members this project uses, serving through the JDK's com.sun.net.httpserver.
package simple.http;

import java.net.URI;

import com.sun.net.httpserver.HttpExchange;

/**
 * An HTTP request received by the server.
 */
public class Request {

    private final HttpExchange exchange;

    public Request(HttpExchange exchange) {
        this.exchange = exchange;
    }

    public URI getURI() {
        return exchange.getRequestURI();
    }
}
