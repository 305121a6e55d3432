/*
 * Copies the files, links and empty directories matched by each directory rule into one
 * destination URI, and runs as a Runnable. The constructor registers the object on "JobRunTopic",
 * so a JobDestinationStopEvent for this job sets the shared stop flag. run checks that flag
 * between rules and files, and the stream copier also receives it. Each change of task or file
 * updates runtimeStats and publishes the reused rtStatUpdateEvent. Failures are recorded in
 * jobStats and not rethrown. When run ends, it detaches the listener, stops the clock and sends a
 * JobDestinationProgressEvent carrying jobStats.
 */
package tcdc.da4.beans.job;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.URI;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;

import org.apache.log4j.Logger;

import tcdc.common.beans.StreamCopier;
import tcdc.common.beans.device.Device;
import tcdc.common.beans.device.Directory;
import tcdc.common.beans.device.FileOrDirectory;
import tcdc.common.beans.device.JavaFileOperations;
import tcdc.common.beans.io.StreamReader;
import tcdc.common.beans.io.StreamWriter;
import tcdc.common.exception.CopyException;
import tcdc.common.exception.CreateException;
import tcdc.common.exception.FileOpException;
import tcdc.common.factory.FactoryException;
import tcdc.common.factory.FactoryFactory;
import tcdc.common.util.ClonerImpl;
import tcdc.common.util.URIUtils;
import tcdc.da4.agent.MessagingFeedback;
import tcdc.da4.beans.Flag;
import tcdc.da4.beans.job.statistics.RuntimeDestinationStatisticImpl;
import tcdc.da4.beans.job.statistics.StatisticsImpl;
import tcdc.da4.beans.rules.MatchingEntry;
import tcdc.da4.beans.rules.RuleMatch;
import tcdc.da4.beans.rules.SingleDirectoryRule;
import tcdc.da4.beans.scheduling.jms.MessageSender;
import tcdc.da4.event.JobDestinationProgressEvent;
import tcdc.da4.event.JobDestinationStopEvent;
import tcdc.da4.factory.MessagingException;
import tcdc.da4.server.ejb.agent.RemoteObjectFinder;
import tcdc.da4.server.interfaces.MessagingService;

public class CopyFilesToSelf extends AbstractCopyOperation implements Runnable,
		CopyFilesToSelfCommand {

	private static final Logger log = Logger.getLogger(CopyFilesToSelf.class);

	/**
	 * Keys are SingleDirectoryRule and values are RuleMatch, as run casts them; rules are
	 * processed in the map's key iteration order.
	 */
	private final Map matchingSourceFiles;

	private final URI destination;
	private final Job job;

	private final MessagingService messaging;
	/**
	 * Live progress, sized from the total file count of all matches; observers read it through
	 * rtStatUpdateEvent.
	 */
	private RuntimeDestinationStatisticImpl runtimeStats;

	private final MessageSender notificationService;

	/**
	 * One event instance wraps runtimeStats and is sent on every task or file change, so observers
	 * see the object's current state.
	 */
	private RTStatsUpdate rtStatUpdateEvent;

	/**
	 * Summary of counts, skipped files, errors and warnings, sent to the server when run finishes.
	 */
	private StatisticsImpl jobStats;

	/**
	 * Set by cancelJob on the messaging listener's thread and polled by run; it is also handed to
	 * the stream copier so a transfer in progress can react to it.
	 */
	private Flag stopFlag = new Flag(false);

	private LinkCreator linkCreator;


    /**
     * Errors are recorded in jobStats rather than thrown, so one bad link does not end the run.
     */
    class LinkCreator {
		public void createOrReplaceLink(URI destURI, String linkDestination) {
			try {
				FileOrDirectory file = FactoryFactory.getDeviceFactory().getFileOrDirectoryFor(destURI);
				file.getAttributes().createOrReplaceLinkDestination(linkDestination);
			} catch (Exception e) {
				recordError("Unable to create a link from " + destURI + " to " + linkDestination, e);

			}
		}

    }

    public CopyFilesToSelf(Job job, Map matchingSourceFiles, URI destination,
			MessageSender notificationService, RemoteObjectFinder finder) {
        super(finder);
        this.job = job;
		this.matchingSourceFiles = matchingSourceFiles;
		this.destination = destination;
		messaging = notificationService.getMessagingService();
		this.notificationService = notificationService;
		this.linkCreator = new LinkCreator();

		int totalFiles = job.getTotalFiles(matchingSourceFiles);
		this.runtimeStats = new RuntimeDestinationStatisticImpl(totalFiles);
		// The listener is attached here, before run starts, so a stop event that arrives while the
		// command waits in its executor already sets the flag; run removes the listener in its
		// finally block.
		attachToMessaging();

		rtStatUpdateEvent= new RTStatsUpdate(job.getJobName(),destination, runtimeStats);
		// The statistics are labelled with the destination host and path joined by ", ".
		jobStats = new StatisticsImpl(destination.getHost() + ", " + destination.getPath());
		jobStats.setFiles(totalFiles);
	}

    private void attachToMessaging() {
        try {
			// A failure here is only logged, so the copy still runs but cannot be stopped by a
			// JobDestinationStopEvent.
			messaging.attachListener("JobRunTopic", this, false);
		} catch (MessagingException e) {
			log.error("Unable to listen to the messaging bus for job stop events", e);
		}
    }

    /**
     * The try blocks are nested so that finishedWithDevice runs whenever a device was obtained,
     * the listener is removed whether or not the device lookup failed, and the completion event is
     * always sent last.
     */
    public void run() {
		try {
			Device destDevice;
			try {
				destDevice = FactoryFactory.getDeviceFactory().getDeviceForPath(destination);
				jobStats.startingNow();
				try {
					setCurrentTask("Setting up device " + destDevice.getDescriptor().getName());
					log.debug("Starting backup to " + destDevice);
					destDevice.startingWithDevice();

					// A stop requested before copying returns here, but every finally block still
					// runs: finishedWithDevice receives false, the listener is detached and the
					// completion event is sent.
					if (stopFlag.isSet()) {
						return;
					}

					if ("true".equals(System.getProperty("agent.copy.always.fail", "false"))) {
						// The catch at the end of this block records this exception, and the
						// device is still finished.
						throw new RuntimeException("Failing copy operation, agent.copy.always.fail is set");
					}

					Iterator iter = matchingSourceFiles.keySet().iterator();
					// The label lets the per-file stop check leave both loops at once.
					rules:
					while (iter.hasNext()) {
						SingleDirectoryRule rule = (SingleDirectoryRule) iter.next();

						RuleMatch match = (RuleMatch) matchingSourceFiles.get(rule);
						// A CreateException thrown here lands in the catch below and ends the run
						// for all remaining rules.
						createEmptyDirectories(match);

						log.info("Backing up files from remote location : " + URIUtils.getPathFromURI(rule.getDirectory()) + " to local location " + URIUtils.getPathFromURI(destination));

						if (stopFlag.isSet()){
							break;
						}

						setCurrentTask("Copying files from " + URIUtils.getPathFromURI(rule.getDirectory()));

						// Plain files are added before links, so they are copied first; 100 is
						// only the initial capacity.
						final Collection<MatchingEntry> filesAndLinks = new ArrayList<MatchingEntry>(100);
                        filesAndLinks.addAll(match.getFiles());
                        filesAndLinks.addAll(match.getLinks());

                        for (MatchingEntry entry : filesAndLinks) {
                            if (stopFlag.isSet()) {
								break rules;
							}

							URI srcURI = entry.getUri();
							URI destURI = JavaFileOperations.createAbsolutePathUnderDestination(destination, srcURI);
                            setFileBeingCopied(srcURI);

							// A link only needs its parent directory ensured before the link is
							// created; no content is copied and the file counters are not
							// advanced.
							if (entry.isLink()) {
								createDirectory(destDevice, destURI);
								linkCreator.createOrReplaceLink(destURI, entry.getLinkDestination());
								continue;
							}

							FileOrDirectory destFile = createDirectory(destDevice, destURI);
							if (job.isPerformIncrementalCopy()){
								// In incremental mode a file is copied only when modifiedAfter
								// says the source is newer than destFile. Otherwise it is listed
								// as skipped and the runtime counter still advances, so progress
								// can reach the total.
								if (entry.modifiedAfter(destFile)){
									copyFileContent(srcURI, destURI);
								}else{
									jobStats.addSkippedFile(srcURI.toString());
									runtimeStats.incrementCurrentFileNumber();
								}
							}else{
								copyFileContent(srcURI, destURI);
							}
						}
					}
				} catch (Exception e) {
                    // Any exception from device setup or from the copy loop lands here, despite
                    // the message, and no further rules are processed.
                    recordError("Error attempting to start usage of device " + destDevice, e);
				} finally{
                    // Clearing the file also publishes one last progress update.
                    setFileBeingCopied(null);
                    setCurrentTask("Finishing at " + URIUtils.getPathFromURI(destination));
					// If for any reason we get problems when cleaning up the device, we log the error
					// and move on
					try {
						log.info("Cleaning up device " + destDevice);
						// The first argument is true only when no stop was requested.
						destDevice.finishedWithDevice(!stopFlag.isSet(), new MessagingFeedback(job,destination, messaging));
					} catch (Throwable ex) {
						recordError("Unable to tidy up the destination device :" + URIUtils.getPathFromURI(destination) , ex);
					}
				}
			} catch (Throwable ex) {
				// Reached when getDeviceForPath fails, or when a Throwable escapes the inner block
				// or the recording of an error.
				recordError("Unable to get device for destination:" + URIUtils.getPathFromURI(destination) , ex);
			}finally{
				try {
					messaging.removeListener("JobRunTopic", this);
				} catch (MessagingException e) {
					log.error("Error detaching from message bus", e);
				}
			}
		} finally {
			// This outermost finally also runs after the early return at the stop check.
			jobStats.stoppingNow();
            setCurrentTask("Complete");
			log.info("Backup to " + URIUtils.getPathFromURI(destination) + " completed in " + jobStats.getDuration() + " seconds");
			JobDestinationProgressEvent event = new JobDestinationProgressEvent(job.getJobName(), destination, 1, jobStats);
			try {
				log.debug("Sending completion message to server");
				sendEvent(event);
				log.debug("Done sending completion message to server");
			} catch (Throwable t) {
				log.error("Error sending completing event. Jobs may show as queued and not send status reports!",t);
			}
		}
	}

    /**
     * Each empty directory URI is cleaned by stripOffendingCharsFromDestinationPath and by two
     * stripString calls with the device separator, then appended to the destination's full name
     * after one separator. For example, a full name "/backup" with separator "/" and a cleaned
     * name "a/b" gives "/backup/a/b".
     */
    private void createEmptyDirectories(RuleMatch match) throws CreateException {

	setCurrentTask("Creating empty directories at " + destination.getPath());

	try {
	    Collection directories = match.getEmptyDirs();
	    Directory destinationDirectory = FactoryFactory.getDeviceFactory().getFileOrDirectoryFor(destination);
	    Device device = destinationDirectory.getDevice();
	    Iterator iterator = directories.iterator();

	    while (iterator.hasNext()) {
		URI directory = (URI) iterator.next();
		URI newDest = JavaFileOperations.stripOffendingCharsFromDestinationPath(directory);
		String newDestName = JavaFileOperations.stripString(newDest.getPath(), device.getSeparator(), true);
		newDestName = JavaFileOperations.stripString(newDestName, device.getSeparator(), false);
		String fullPathName = destinationDirectory.getFullName() + device.getSeparator() + newDestName;
		device.ensureDirectoryExists(fullPathName);
	    }

	} catch (Exception e) {
	    // Any failure, including one for a single directory, is wrapped in this one exception, and
	    // directories after it are not created.
	    throw new CreateException("Unable to create any directories, since " + destination + " cannot be resolved", e);
	}
    }

    /**
     * Only the parent directory of destURI is ensured to exist. The returned handle is what the
     * incremental check compares against.
     */
    private FileOrDirectory createDirectory(Device destDevice, URI destURI) throws FactoryException, FileOpException,
            CreateException {
        FileOrDirectory destFile = FactoryFactory.getDeviceFactory().getFileOrDirectoryFor(destURI);
        if (!destFile.getParent().exists()){
        	destDevice.ensureDirectoryExists(destFile.getParent().getFullNameNoLink());
        }
        return destFile;
    }

	/**
	 * Every failure is recorded and swallowed, so the caller's loop moves on to the next file.
	 * Each stream is closed in the finally block of the level that opened it. Exceptions from
	 * writeFile or from closing the output stream are caught at the read level and recorded as
	 * warnings. The runtime counter advances only after the output stream was opened and closed
	 * without throwing.
	 */
	private void copyFileContent(URI srcURI, URI destURI) throws Exception,
			FactoryException {
		StreamReader reader = getReadStreamForFile(srcURI);
		try {
			StreamWriter writer = getWriteStreamForFile(destURI);
			try {
				InputStream inputstream = reader.readFile(srcURI);
				try {
					OutputStream outputstream = writer.writeFile(destURI);
					try {
						log.debug("Updating file statistics");
						// The per-file stats are updated before the transfer, so a file whose
						// transfer then fails is still counted in jobStats.
						updatePerFileStats(destURI);
						log.debug("Performing transfer");
						doTransfer(srcURI.getPath(), srcURI, inputstream, outputstream);
					} catch (Throwable t) {
						recordError(destURI, "Error during write", t);
					} finally {
						outputstream.close();
					}
					runtimeStats.incrementCurrentFileNumber();
				} catch (Throwable t) {
					recordWarning(destURI, "Error during read", t);
				} finally {
					inputstream.close();
				}
			} catch (Throwable t) {
				recordError(destURI, "Error in write block", t);
			}
		} catch (Throwable t) {
			recordError(destURI, "Error with read block", t);
		}
	}

	private void updatePerFileStats(URI destURI) {
		if (job.isIncludeCopiedFilesInReport()){
			// When the job asks for it, each copied file's destination path is added to the
			// report.
			jobStats.addMessage(destURI.getPath());
		}
		jobStats.increment();
	}

	private void recordWarning(URI file, String message, Throwable t) {
		log.warn(message,t);
		jobStats.addWarning(file, destination, t);
	}

	private void recordError(String message, Throwable t) {

	    log.error(message,t);
	    jobStats.addError(message, t);

	}

	/**
	 * The URI variant also passes the destination to jobStats, so the entry records both the file
	 * and the destination it was bound for.
	 */
	private void recordError(URI file, String message, Throwable t) {
		log.error(message,t);
		jobStats.addError(file, destination, t);
	}

	private void sendEvent(JobDestinationProgressEvent event) {
		try {
			try {
				// Checks that the event can be serialized
				new ClonerImpl().deepClone(event);
			} catch (Throwable t) {
				log.warn("The event is not serializable", t);
				log.warn("The event is : " + event);
			}

			messaging.sendMessage("JobRunTopic", event);
		} catch (MessagingException e) {
			log.error("Error sending completion event", e);
		}
	}

	/**
	 * Passing null clears the current file. Every call publishes a progress notification.
	 */
	private void setFileBeingCopied(URI srcURI) {
		runtimeStats.setFileBeingCopied(srcURI);
		notificationService.notifyObservers("JobRunTopic",rtStatUpdateEvent);
		log.debug(srcURI);
	}

	private void setCurrentTask(String task){
		log.debug(task);
		runtimeStats.setCurrentTask(task);
		notificationService.notifyObservers("JobRunTopic", rtStatUpdateEvent);
	}

	/* (non-Javadoc)
	 * @see tcdc.da4.beans.job.CopyFilesToSelfCommand#stillWaitingForDevice()
	 */
	public void stillWaitingForDevice() {
		setCurrentTask("Waiting for device ...");
	}

    /**
     * The copier comes from the device factory's pool and is always returned in the finally block.
     * The size is converted to kilobytes with integer division: 1500 bytes adds 1 KB and 1023
     * bytes adds 0.
     */
    private void doTransfer(String filename, URI source, InputStream reader, OutputStream writer)
	    throws FactoryException, CopyException {
	log.debug("Getting copier");
	StreamCopier copier = FactoryFactory.getDeviceFactory().getStreamCopier(reader, writer);
	try {
	    log.debug("Copying stream " + reader + " to " + writer);
	    long fileSize = copier.copyStreamToStream(stopFlag);
	    jobStats.incrementKBytes(fileSize / 1024);
	} catch (IOException ioe) {
	    throw new CopyException(MessageFormat.format("Unable to copy file {0} from {1} to {2}", filename,
		    source, destination), ioe);
	} finally {
		FactoryFactory.getDeviceFactory().returnCopierToPool(copier);
	}
    }

	/* (non-Javadoc)
	 * @see tcdc.da4.beans.job.CopyFilesToSelfCommand#getDestination()
	 */
	public URI getDestination() {
		return destination;
	}

	/* (non-Javadoc)
	 * @see tcdc.da4.beans.job.CopyFilesToSelfCommand#getMatchingSourceFiles()
	 */
	public Map getMatchingSourceFiles() {
		return matchingSourceFiles;
	}

	/* (non-Javadoc)
	 * @see javax.jms.MessageListener#onMessage(javax.jms.Message)
	 */
	public void onMessage(Message message) {
        // Only an ObjectMessage carrying a JobDestinationStopEvent whose job id matches this job
        // cancels the copy; every other message is ignored.
        if (message instanceof ObjectMessage){
            ObjectMessage objMessage = (ObjectMessage) message;
            try {
                Serializable object = objMessage.getObject();
                if (object instanceof JobDestinationStopEvent){
                    JobDestinationStopEvent event = (JobDestinationStopEvent) object;
                    if (job != null &&  job.getId() == event.getJobId()){
                    	cancelJob();
                    }
                }
            } catch (JMSException e) {
                log.error("Unable to extract message payload", e);
            }
        }
	}

	/**
	 * The stats are marked cancelled before the flag is set, so a run that sees the flag finds
	 * cancelled stats. The flag is then read by run and by the copier.
	 */
	private void cancelJob() {
		log.info("Received request to stop task.");
		if (jobStats != null){
			jobStats.setCancelled(true);
		}else{
			log.warn("Unable to set status on job stats, no stats were present");
		}
		stopFlag.setState(true);
	}

	public boolean isCancelled() {
		return stopFlag.isSet();
	}

}
