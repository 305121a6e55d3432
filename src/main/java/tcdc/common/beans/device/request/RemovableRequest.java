package tcdc.common.beans.device.request;

import java.io.Serializable;
import java.net.UnknownHostException;
import java.util.UUID;

import tcdc.common.util.Resolver;

/**
 * A request to the user about a removable medium, sent from the host that needs it to whoever
 * can answer. Its id is unique across hosts, so a reply can be matched to it.
 */
public class RemovableRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private final long id = UUID.randomUUID().getMostSignificantBits();
    private String hostMakingRequest;
    private String message;
    /** Milliseconds the request waits for an answer. */
    private long timeout;
    private boolean requestCancelled;
    private boolean requestHandled;

    /**
     * A request made by this host.
     */
    public RemovableRequest(String message, long timeout) {
        this(localHostName(), message, timeout);
    }

    public RemovableRequest(String hostMakingRequest, String message, long timeout) {
        this.hostMakingRequest = hostMakingRequest;
        this.message = message;
        this.timeout = timeout;
    }

    private static String localHostName() {
        try {
            return Resolver.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            return "unknown host";
        }
    }

    public long getId() {
        return id;
    }

    public String getHostMakingRequest() {
        return hostMakingRequest;
    }

    public String getMessage() {
        return message;
    }

    public long getTimeout() {
        return timeout;
    }

    public boolean getRequestCancelled() {
        return requestCancelled;
    }

    public void setRequestCancelled(boolean requestCancelled) {
        this.requestCancelled = requestCancelled;
    }

    public void setRequestHandled(boolean requestHandled) {
        this.requestHandled = requestHandled;
    }

    public String toString() {
        return "RemovableRequest[" + id + " from " + hostMakingRequest + ": " + message + "]";
    }
}
