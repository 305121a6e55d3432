package tcdc.da4.server.request;

import tcdc.common.beans.device.request.RemovableRequest;

/** When a request has been handled, this message is sent
 *  
 */
public class RequestHandledMessage extends HandleRequest {
    private static final long serialVersionUID = 1L;

    /**
     * JMSRequestHandler accepts only this subclass as a reply and matches it by the wrapped
     * request's id.
     */
    public RequestHandledMessage() {}
    
    public RequestHandledMessage(RemovableRequest request) {
        super(request);
    }

    public String toString() {
        return "Request Handled: " + getRequest();
    }
}
