/*
 * Handles file and device requests on the local host. Most methods resolve a URI or descriptor to
 * a Device or Entry through FactoryFactory's device factory, act on it, and return results wrapped
 * in ImmutableFileOrDirectory or CachedAttributeCopy. Copy jobs go to the injected executor as a
 * CopyFilesToSelf built with the sender and finder. The no-arg constructor leaves executor, sender
 * and finder null, so addCopyToDestinationJob throws and stopUsingDevice cannot reach a messaging
 * service until these are supplied.
 */
package tcdc.da4.agent;

import edu.emory.mathcs.backport.java.util.concurrent.Executor;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import tcdc.common.beans.descriptor.CDROMDescriptor;
import tcdc.common.beans.descriptor.CDROMDescriptorImpl;
import tcdc.common.beans.descriptor.DeviceDescriptor;
import tcdc.common.beans.descriptor.TestException;
import tcdc.common.beans.device.AccessDeniedException;
import tcdc.common.beans.device.Device;
import tcdc.common.beans.device.Directory;
import tcdc.common.beans.device.Entry;
import tcdc.common.beans.device.File;
import tcdc.common.beans.device.FileOrDirectory;
import tcdc.common.beans.device.attributes.Attributes;
import tcdc.common.beans.device.attributes.ComparisonResult;
import tcdc.common.beans.device.commands.JavaOperationsCommands;
import tcdc.common.beans.device.commands.RemovableOperationsCommands;
import tcdc.common.exception.CommandException;
import tcdc.common.exception.CommonException;
import tcdc.common.exception.CopyException;
import tcdc.common.exception.FileOrDirectoryException;
import tcdc.common.factory.DeviceNotFoundException;
import tcdc.common.factory.FactoryException;
import tcdc.common.factory.FactoryFactory;
import tcdc.common.factory.NativeLibraryFactory;
import tcdc.da4.beans.ImmutableFileOrDirectory;
import tcdc.da4.beans.job.CopyFilesToSelf;
import tcdc.da4.beans.job.Job;
import tcdc.da4.beans.rules.RuleMatch;
import tcdc.da4.beans.rules.SingleDirectoryRule;
import tcdc.da4.beans.scheduling.jms.MessageSender;
import tcdc.da4.server.ejb.agent.RemoteObjectFinder;

/**
 * The actual implementation for the remote agent.
 */
public class RemoteAgentImpl implements RemoteAgent {
	private static final Logger log = Logger.getLogger(RemoteAgentImpl.class);

	private Executor jobExecutor;
	/**
	 * Port used when rule matches are rewritten to HTTP URIs; it stays 8089 unless
	 * setHttpPortNumber is called.
	 */
	private int httpPortNumber = 8089;
	private MessageSender sender;
	private RemoteObjectFinder finder;
	
	/**
	 * Public no-arg constructor.
	 */
	public RemoteAgentImpl() {
	}
	
	/**
	 * All three collaborators are stored as given, with no null checks here.
	 */
	public RemoteAgentImpl(Executor jobExecutor, MessageSender sender, RemoteObjectFinder finder) {
		this.jobExecutor = jobExecutor;
		this.sender = sender;
		this.finder = finder;
	}
	
	/**{@inheritDoc}*/
	public void addCopyToDestinationJob(Job job, Map matchingSourceFiles, URI destination) {
		// Both checks run before a CopyFilesToSelf is built, so a badly configured agent fails at
		// once instead of inside the executor. The finder is not checked and may be null.
		if (jobExecutor == null)
			throw new RuntimeException("Unable to perform copy operation, no executor is defined");
		
		if (sender == null)
			throw new RuntimeException("Unable to perform copy operation, no message sender is defined");
		
		CopyFilesToSelf copyOp = new CopyFilesToSelf(job, matchingSourceFiles, destination, sender, finder);
		log.debug("Sending " + copyOp + " to job executor " + jobExecutor);
		// The copy runs on the executor, and this method does not wait for it to finish.
		jobExecutor.execute(copyOp);
	}

	/** {@inheritDoc} */
	public Collection getWalkForTreePath(URI uri) throws FactoryException, AccessDeniedException {
		List<Entry> items = new ArrayList<Entry>();
		Entry item = FactoryFactory.getDeviceFactory().getFileOrDirectoryFor(uri);
		items.add(item);
		// Each parent is inserted at index 0, so the list runs from the topmost ancestor down to
		// the requested entry, which is always last.
		while (item.getHasParent()) {
			Entry parent = item.getParent();
			items.add(0, parent);
			item = parent;
		}
		return items;
	}

	/** {@inheritDoc} */
	public List detectSCSIDevice(CDROMDescriptor selectedDescriptor) {
		return selectedDescriptor.detectSCSITarget();
	}

	/** {@inheritDoc} */
	public String detectFirstTransport(CDROMDescriptor selectedDescriptor) throws IOException, CommandException {
		// Only CDROMDescriptorImpl can report a working transport; any other descriptor type gets
		// null.
		if (selectedDescriptor instanceof CDROMDescriptorImpl) {
			CDROMDescriptorImpl cdDescImpl = (CDROMDescriptorImpl) selectedDescriptor;
			return cdDescImpl.getFirstWorkingTransport();
		}
		return null;
	}

	/** {@inheritDoc} */
	public Directory createDirectory(URI directory) throws CommonException, FactoryException {
		Device device = FactoryFactory.getDeviceFactory().getDeviceForPath(directory);
		// The parent directory is made to exist before names are probed inside it.
		Directory dir = device.ensureDirectoryExists(directory.getPath());
		
		String dirName = "New Directory";
		String additionalPart = "";
		// Tries "New Directory", then "New Directory (1)" and so on. If the base name and " (1)"
		// exist, the loop ends with " (2)". After " (200)" the loop stops, and that name is used
		// even if it is taken.
		int counter = 1;
		// find the first name that is not taken yet
		while (counter <= 200 && dir.exists(dirName + additionalPart)) {
			additionalPart = " (" + counter + ")";
			counter++;
		}
		
		return new ImmutableFileOrDirectory(dir.createDirectoryInDirectory(dirName + additionalPart));
	}

	/** {@inheritDoc} */
	public Entry rename(URI oldEntryName, String newEntryName) throws FileOrDirectoryException {

		// Both factory and rename failures become a FileOrDirectoryException, with the cause
		// attached.
		try {
			Entry element = FactoryFactory.getDeviceFactory().getFileOrDirectoryFor(oldEntryName);
			Entry renamed = element.rename(newEntryName);
			return new ImmutableFileOrDirectory(renamed);
		} catch (FactoryException e) {
			throw new FileOrDirectoryException("Unable to find the factory", e);
		} catch (CommonException e) {
			throw new FileOrDirectoryException("Unable to rename the entry", e);
		}
	}

	/** {@inheritDoc} */
	public void testDescriptor(DeviceDescriptor descriptor) throws TestException {
		descriptor.test();
	}

	/** {@inheritDoc} */
	public void testMountpoints(RemovableOperationsCommands mountableCommands) throws TestException {
		mountableCommands.test();
	}

	/** {@inheritDoc} */
	public RemovableOperationsCommands discoverMountCommands() {
		JavaOperationsCommands commands = new JavaOperationsCommands();
		commands.discoverCommands();
		return commands;
	}

	/** {@inheritDoc} */
	public Collection<FileOrDirectory> getDirectoryContent(DeviceDescriptor descriptor, String path) throws CommonException {
		Device device = FactoryFactory.getDeviceFactory().getDevice(descriptor);
		// A null device means the descriptor's device is not present on this host.
		if (device == null) {
			throw new CommonException("Unable to get content at " + path + ", the device for descriptor " + descriptor + " cannot be found here");
		}

		Directory dir = device.getRoot();
		// A null path means the device root; any other path is looked up on the device.
		if (path != null)
			dir = device.getDirectoryNamedByPath(path);

		Collection content = dir.getDirectoryContents();
		// The contents are wrapped as immutable copies before they are returned.
		Collection<FileOrDirectory> immutableList = ImmutableFileOrDirectory.createFrom(content);
		return immutableList;
	}

	/** {@inheritDoc} */
	@SuppressWarnings("unchecked")
	public ImmutableFileOrDirectory getFileOrDirectoryForDescriptor(DeviceDescriptor descriptor) throws CommonException {
		Device device = FactoryFactory.getDeviceFactory().getDevice(descriptor);
		return new ImmutableFileOrDirectory((Directory) device.getRoot());
	}

	/** {@inheritDoc} */
	public void deleteDirectory(URI directoryName) throws FileOrDirectoryException, FactoryException, CommonException {
		FileOrDirectory dir = FactoryFactory.getDeviceFactory().getFileOrDirectoryFor(directoryName);

		// A directory that is already missing is treated as deleted, and nothing is thrown.
		if (dir.exists()) {
			dir.recursiveRemove();
		}

	}

	@SuppressWarnings("unchecked")
	public Map<SingleDirectoryRule, RuleMatch> getMatchingFilesForThisHost(Job job) throws FileOrDirectoryException, CommonException,
			UnknownHostException, MalformedURLException, URISyntaxException {
		// The RuleMatch objects in the job's map are changed in place, so this map is returned
		// with its file references rewritten to HTTP URIs on the current httpPortNumber.
		Map<SingleDirectoryRule, RuleMatch> match = job.getMatchingSourceFilesAtThisHost();
		for (RuleMatch rMatch : match.values()) {
			rMatch.replaceFileWithHTTPURIs(httpPortNumber);
		}
		return match;
	}

	public void startUsingDevice(Job job, URI location) throws CommonException, FactoryException, DeviceNotFoundException {
		Device deviceForPath = FactoryFactory.getDeviceFactory().getDeviceForPath(location.getPath());
		deviceForPath.startingWithDevice();
	}
	
	public void stopUsingDevice(Job job, URI destination, boolean completedOK) throws CommonException, FactoryException, DeviceNotFoundException {
		Device device = FactoryFactory.getDeviceFactory().getDeviceForPath(destination.getPath());
		// The feedback object reports the device's finish through the sender's messaging service,
		// so a sender is needed here.
		device.finishedWithDevice(completedOK, new MessagingFeedback(job, destination, sender.getMessagingService()));
	}

	/**
	 * Gets the file attributes at the specified URI
	 * 
	 * @param url
	 *            the file in URI form
	 * @return the attributes of the file
	 * @throws FactoryException
	 *             for factory creation problems
	 */
	public Attributes getAttributesFor(URI url) throws FactoryException, CommonException {
		File file = FactoryFactory.getDeviceFactory().getFileOrDirectoryFor(url);
		// The attributes are copied into a CachedAttributeCopy before they are returned.
		return new CachedAttributeCopy(file.getAttributes());
	}

	/**
	 * Set the attributes of a file or directory, and confirm that the
	 * attributes have been set correctly
	 * 
	 * @param attributes
	 *            the attribute object to set
	 * @param sourceHost
	 *            the source filesystem that is doing the copying
	 * @param destinationHost
	 *            the host that is holding the file being called from
	 * @param sourceFile
	 *            the file that has been copied
	 * @param destinationFile
	 *            the file that is located on this host
	 * @throws CopyException
	 *             if the attributes were not transferred correctly
	 * @throws FactoryException
	 *             if the factory cannot be loaded to perform the set operations
	 */
	public void postCopyFile(Attributes attributes, URI sourceHost, URI destinationHost, URI sourceFile, URI destinationFile) throws CopyException,
			FactoryException, CommonException {
		File file = FactoryFactory.getDeviceFactory().getFileOrDirectoryFor(destinationFile);
		if (log.isDebugEnabled())
			log.debug("Setting file attributes for " + destinationFile);
		// Attributes are written first and then read back from the file, so the check below
		// compares what actually stuck with what was requested.
		file.setFileAttributes(attributes);

		if (log.isDebugEnabled())
			log.debug("Checking file attributes for " + destinationFile);
		ComparisonResult comparisonResult = file.getAttributes().areAttributesSemanticallyEqual(attributes);
		// Only a semantic mismatch fails the copy, and the comparison's reasons are put into the
		// CopyException message.
		if (!comparisonResult.isEqual())
			throw new CopyException("Unable to complete postCopyFile from " + sourceHost + " to " + destinationHost + ". Copy of original file " + sourceFile + " to destination " + destinationFile + " failed because the attributes were copied incorrectly, " + comparisonResult.getReasons());

	}

	/** {@inheritDoc} */
	public boolean isNativeLibraryLoaded() {
		try {
			return NativeLibraryFactory.getInstance().nativeLibraryLoaded();
		} catch (FactoryException e) {
			// If the library factory cannot be created, the library is reported as not loaded
			// rather than throwing.
			log.error("Error checking to see if the native library is loaded - assuming not", e); 
			return false;
		}
	}

	/** {@inheritDoc} */
	public void checkSanity(Job job, boolean forSource) throws FileOrDirectoryException {
		// The flag picks which side of the job is checked: true checks the source and false checks
		// the destination.
		if (forSource)
			job.checkSourceSanity();
		else 
			job.checkDestinationSanity();
	}

	/** {@inheritDoc} */
	public void setHttpPortNumber(int httpPortNumber) {
		// Takes effect only for later calls to getMatchingFilesForThisHost.
		this.httpPortNumber = httpPortNumber;
	}

}
