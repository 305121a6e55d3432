package tcdc.da4.server.request;

import java.io.Serializable;

import tcdc.common.beans.device.request.RemovableRequest;

/** When a request comes through the server, it is sent out for handling
 */
public class HandleRequest implements Serializable {
    /**
     * Serializable so it can travel as an ObjectMessage payload; the wrapped request must
     * serialize too.
     */
    private static final long serialVersionUID = 1L;

    RemovableRequest request;
    
    public HandleRequest() {}
    
    public HandleRequest(RemovableRequest request) {
        this.request = request;
    }
    
    public RemovableRequest getRequest() {
        return request;
    }
    
    public String toString() {
        return "Please Handle " + getRequest();
    }
}
