// Stand-in for the outside Simple HTTP engine (simple.http), which no registry serves:
// only the members this project uses, serving through the JDK's com.sun.net.httpserver.
package simple.http;

import java.io.IOException;
import java.io.OutputStream;

import com.sun.net.httpserver.HttpExchange;

/**
 * The HTTP response to a request: a status code, headers and a body stream.
 */
public class Response {

    private final HttpExchange exchange;
    private int code = 200;

    public Response(HttpExchange exchange) {
        this.exchange = exchange;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void set(String name, String value) {
        exchange.getResponseHeaders().set(name, value);
    }

    /**
     * Sends the status and headers and returns the stream for the body.
     *
     * @param length the body's length, 0 if unknown, -1 for no body
     */
    public OutputStream getOutputStream(long length) throws IOException {
        exchange.sendResponseHeaders(code, length);
        return exchange.getResponseBody();
    }
}
