/*
 * Dispatches each CopyFilesToSelf command to an executor dedicated to the device of its
 * destination. An executor is created the first time a device is seen and kept in a map. Each
 * executor has one thread and a SynchronousQueue, so a command for a device that is already busy
 * is not queued but is passed to AlreadyInUseHandler. stop shuts every executor down, waits up to
 * 60 seconds for each and then empties the map.
 */
package tcdc.da4.beans.job;

import edu.emory.mathcs.backport.java.util.concurrent.Executor;
import edu.emory.mathcs.backport.java.util.concurrent.ExecutorService;
import edu.emory.mathcs.backport.java.util.concurrent.SynchronousQueue;
import edu.emory.mathcs.backport.java.util.concurrent.ThreadPoolExecutor;
import edu.emory.mathcs.backport.java.util.concurrent.TimeUnit;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

import tcdc.common.beans.device.Device;
import tcdc.common.factory.DeviceNotFoundException;
import tcdc.common.factory.FactoryFactory;

public class JobExecutor implements Executor {

    private static final Logger log = Logger.getLogger(JobExecutor.class);

    /**
     * A plain HashMap with no locking in this class; lookups rely on Device equality.
     */
    private Map<Device, Executor> executors = new HashMap<Device, Executor>();

    /**
     * Constructor for JobExecutor.
     */
    public JobExecutor() {
	log.info("Job executor started");
    }

    /**
     * Executes the command against the executor that services the destinations
     * device
     */
    public void execute(Runnable command) {
	// Any other kind of Runnable is refused with an unchecked exception, since dispatching needs
	// the command's destination.
	if (!(command instanceof CopyFilesToSelf)) {
	    throw new RuntimeException("This executor can only execute tasks of type " + CopyFilesToSelf.class.getName());
	}
	CopyFilesToSelf copyCmd = (CopyFilesToSelf) command;
	try {
	    Device destDevice = FactoryFactory.getDeviceFactory().getDeviceForPath(copyCmd.getDestination());
	    Executor executorFor = getExecutorFor(destDevice);
	    log.debug("Passing copy op " + copyCmd + " to the executor " + executorFor);
	    executorFor.execute(copyCmd);

	} catch (DeviceNotFoundException e) {
	    throw new RuntimeException("Error finding destination device", e);
	}
    }

    /**
     * The executor is created on first request and kept, so every later command for an equal
     * device reuses the same single thread.
     */
    Executor getExecutorFor(Device rootDevice) {
	log.debug("Getting executor for " + rootDevice);
	if (!executors.containsKey(rootDevice)) {
	    log.debug("Executor for " + rootDevice + " doesn't exist in the executors map, new one created");
	    executors.put(rootDevice, createExecutor());
	}
	return executors.get(rootDevice);

    }

    /**
     * Terminates all the executors
     */
    public void stop() {
	Iterator iter = executors.values().iterator();
	while (iter.hasNext()) {
	    // The cast holds because createExecutor only ever creates ThreadPoolExecutor instances.
	    ExecutorService executor = (ExecutorService) iter.next();
	    shutdownExecutor(executor);

	}

	log.info("Job executor stopped");
	executors.clear();
    }

    private void shutdownExecutor(ExecutorService executor) {
	executor.shutdown();
	try {
	    // A timeout is only logged; the executor is still dropped from the map by the clear below.
	    if (!executor.awaitTermination(60, TimeUnit.SECONDS)) {
		log.error("The service did not shutdown cleanly - tasks are still running");
	    }
	} catch (InterruptedException e) {
	    log.error("Interrupted while waiting for termination", e);
	}
    }

    public Map<Device, Executor> getAllExecutors() {
	// A read-only view of the live map, so it reflects executors added later.
	return Collections.unmodifiableMap(executors);
    }

    /**
     * Creates an executor which runs one job at a time and hands further
     * jobs to the rejection handler while busy
     */
    private Executor createExecutor() {
	// Core and maximum size are both 1 with a one-second keep-alive. The SynchronousQueue holds no
	// tasks, so submitting while the thread is busy goes to the rejection handler.
	ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS,
		new SynchronousQueue());

	log.debug("Creating new executor " + threadPoolExecutor);

	threadPoolExecutor.setRejectedExecutionHandler(new AlreadyInUseHandler());
	return threadPoolExecutor;
    }

}
