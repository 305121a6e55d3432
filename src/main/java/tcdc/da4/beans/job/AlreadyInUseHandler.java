package tcdc.da4.beans.job;

import edu.emory.mathcs.backport.java.util.concurrent.RejectedExecutionHandler;
import edu.emory.mathcs.backport.java.util.concurrent.ThreadPoolExecutor;

import org.apache.log4j.Logger;

/**
 * Handles case where a device is used by more than one job at a time. Puts
 * the job in question back on the queue of jobs waiting to execute if the
 * device is busy. A job that has been cancelled in the meantime, or whose
 * executor has been shut down, is not put back.
 *
 */
public class AlreadyInUseHandler implements RejectedExecutionHandler {
    private static Logger log = Logger.getLogger(AlreadyInUseHandler.class);

    public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
        // Only CopyFilesToSelfCommand tasks may reach this handler; any other Runnable fails this
        // cast.
        CopyFilesToSelfCommand command = (CopyFilesToSelfCommand) r;

        // If we cannot run, we will wait until we can.
        log.info(command + " attempting to use device already in use. Waiting for it to become free");
        command.stillWaitingForDevice();
        try {
            // This sleep blocks whichever thread called execute() for up to 5 seconds.
            Thread.sleep(5 * 1000);
        } catch (InterruptedException e) {
            log.error("Error waiting for device to become free");
        }
        if (!command.isCancelled() && !executor.isShutdown()) {
            // Resubmitting can be rejected again and come back here, so a busy device is retried
            // every 5 seconds until the command is cancelled or the executor shut down.
            executor.execute(r);
        }
    }
}
