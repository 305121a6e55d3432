package tcdc.da4.agent;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import tcdc.common.beans.descriptor.CDROMDescriptor;
import tcdc.common.beans.descriptor.DeviceDescriptor;
import tcdc.common.beans.descriptor.TestException;
import tcdc.common.beans.device.AccessDeniedException;
import tcdc.common.beans.device.Directory;
import tcdc.common.beans.device.Entry;
import tcdc.common.beans.device.FileOrDirectory;
import tcdc.common.beans.device.attributes.Attributes;
import tcdc.common.beans.device.commands.RemovableOperationsCommands;
import tcdc.common.exception.CommandException;
import tcdc.common.exception.CommonException;
import tcdc.common.exception.CopyException;
import tcdc.common.exception.FileOrDirectoryException;
import tcdc.common.factory.DeviceNotFoundException;
import tcdc.common.factory.FactoryException;
import tcdc.da4.beans.ImmutableFileOrDirectory;
import tcdc.da4.beans.job.Job;
import tcdc.da4.beans.rules.RuleMatch;
import tcdc.da4.beans.rules.SingleDirectoryRule;

public interface RemoteAgent {
    public void startUsingDevice( Job job, URI device ) throws CommonException, FactoryException, DeviceNotFoundException;

    public void deleteDirectory( URI deviceDescriptorAsURI )
            throws FileOrDirectoryException, FactoryException, CommonException;

    public void stopUsingDevice( Job job, URI device, boolean success ) throws CommonException, FactoryException, DeviceNotFoundException;

    public Attributes getAttributesFor( URI uri ) throws FactoryException, CommonException, RemoteException;

    public void postCopyFile( Attributes destinationAttributeCache, URI sourceFileOrDirectory, URI destinationFileOrDirectory, URI root, URI destination ) throws CopyException, FactoryException, CommonException;

    public Collection< FileOrDirectory > getDirectoryContent( DeviceDescriptor descriptorAsURI, String path ) throws CommonException;

    public ImmutableFileOrDirectory getFileOrDirectoryForDescriptor( DeviceDescriptor descriptorAsURI ) throws CommonException;

    public void testDescriptor( DeviceDescriptor descriptor ) throws TestException;

    public void testMountpoints( RemovableOperationsCommands cmds ) throws TestException;

    /**
     * Renames an entry on the remote location, returning the new entity.
     *
     * @param entityToRename The entity to rename.
     * @param newName        The new name for the entity.
     * @return The newly named object.
     * @throws FileOrDirectoryException
     *          if the renaming of the entity fails.
     */
    public Entry rename( URI entityToRename, String newName ) throws FileOrDirectoryException;

    /**
     * Creates a directory and returns it.
     *
     * @param directoryToCreate A URI like file://C://basedir///file
     * @return The newly created directory or what it already was
     */
    public Directory createDirectory( URI directoryToCreate ) throws CommonException, FactoryException;

    public RemovableOperationsCommands discoverMountCommands();

    /**
     * Used by a test routine to inform the caller that the native libraries are working or not.
     *
     * @return True if working, false otherwise.
     */
    public boolean isNativeLibraryLoaded();

    /**
     * Detects the SCSI device for the descriptor.
     */
    public List detectSCSIDevice( CDROMDescriptor descriptor );

    /**
     * Detects what transport the device is attached using.
     */
    public String detectFirstTransport( CDROMDescriptor descriptor ) throws IOException, CommandException;

    /**
     * Checks the sanity of the job.
     *
     * @param job job to check the sanity of.
     */
    public void checkSanity( Job job, boolean overrideEmptySourcesTest ) throws FileOrDirectoryException;

    /**
     * Gets all of the files off of the system for the specified rule.
     *
     * @param job Gets all of the files that match job rules for this host
     * @return Map of all matching files by rule.
     * @throws FileOrDirectoryException Thrown if there is a problem walking files
     */
    public Map< SingleDirectoryRule, RuleMatch > getMatchingFilesForThisHost( Job job )
            throws FileOrDirectoryException, CommonException, UnknownHostException, MalformedURLException, URISyntaxException;

    /**
     * Gets the walk for tree tree.
     *
     * @param sourceThatRepresentsTree the source that represents tree
     * @return the walk for tree tree
     * @throws tcdc.common.factory.FactoryException the factory exception
     * @throws tcdc.common.beans.device.AccessDeniedException
     *          the access denied exception
     */
    @SuppressWarnings( "unchecked" )
    public Collection getWalkForTreePath( URI sourceThatRepresentsTree ) throws FactoryException, AccessDeniedException;

    /**
     * Adds the list of files to the appropriate backup
     *
     * @param job                              The job which contains the rule being used.
     * @param singleDirectoryRuleRuleMatchMap
     *                                         Map of SingleDirectoryRule / RuleMatch
     * @param localDestinationDirectoryForJob
     *                                         the local destination directory_for job
     */
    public void addCopyToDestinationJob( Job job, Map singleDirectoryRuleRuleMatchMap, URI localDestinationDirectoryForJob );
}
