package tcdc.common.factory;

import tcdc.common.beans.device.request.RemovableRequestHandler;

/**
 * Holds the handler removable devices ask when they need a medium; none until one is set.
 */
public class RequestHandlerFactory {

    private static final RequestHandlerFactory instance = new RequestHandlerFactory();

    private volatile RemovableRequestHandler implementation;

    public static RequestHandlerFactory getInstance() {
        return instance;
    }

    public RemovableRequestHandler getImplementation() {
        return implementation;
    }

    public void setImplementation(RemovableRequestHandler implementation) {
        this.implementation = implementation;
    }
}
