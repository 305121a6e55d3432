package tcdc.common.beans.device;

import java.io.File;

import org.apache.log4j.Logger;

import tcdc.common.beans.descriptor.RemovableDeviceDescriptor;
import tcdc.common.beans.device.request.RemovableRequest;
import tcdc.common.beans.device.request.RemovableRequestHandler;
import tcdc.common.exception.CommonException;
import tcdc.common.factory.RequestHandlerFactory;

/**
 * Stand-in for a removable medium (floppy, CD): the medium is the local directory at the mount
 * point. Before a job the user is asked to insert it, through the request handler when one is
 * set. Mounting, burning a CD and ejecting the medium are not rebuilt: hardware is not driven.
 */
public class RemovableDevice extends LocalDevice {

    private static final long serialVersionUID = 1L;
    private static final Logger logger = Logger.getLogger(RemovableDevice.class);

    /**
     * How long the user has to answer, in milliseconds.
     */
    private static final long REQUEST_TIMEOUT = 60 * 1000;

    public RemovableDevice(RemovableDeviceDescriptor descriptor) {
        super(descriptor);
    }

    /**
     * Asks for the medium, then checks that it is there.
     *
     * @throws CommonException when the request is cancelled or no medium is present
     */
    public void startingWithDevice() throws CommonException {
        RemovableDeviceDescriptor descriptor = (RemovableDeviceDescriptor) getDescriptor();
        RemovableRequestHandler handler = RequestHandlerFactory.getInstance().getImplementation();
        if (handler != null) {
            RemovableRequest request = new RemovableRequest("Please insert the medium for " + descriptor.getName()
                    + " (" + descriptor.getMountPoint() + ")", REQUEST_TIMEOUT);
            handler.handleRequest(request);
            if (request.getRequestCancelled()) {
                throw new CommonException("The request for a medium in " + descriptor.getName() + " was cancelled");
            }
        }
        File medium = getRootFile();
        if (!medium.isDirectory()) {
            throw new CommonException("No medium in " + descriptor.getName() + ": " + medium + " is not there");
        }
        logger.info("Using the medium at " + medium);
    }

    public void finishedWithDevice(boolean completedOK, DeviceFeedback feedback) {
        if (feedback != null) {
            feedback.message("Finished with the medium in " + getDescriptor().getName()
                    + (completedOK ? "" : " (the job did not complete)"), 100);
        }
    }
}
