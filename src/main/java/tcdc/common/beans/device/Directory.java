package tcdc.common.beans.device;

import java.util.Collection;

import tcdc.common.exception.CommonException;
import tcdc.common.exception.CreateException;
import tcdc.common.exception.FileOpException;

/**
 * A directory on a device.
 */
public interface Directory extends Entry {

    Collection<FileOrDirectory> getDirectoryContents() throws CommonException;

    Collection<FileOrDirectory> getDirectoryContents(EntryFilter filter) throws CommonException;

    boolean isEmpty() throws CommonException;

    /**
     * True when the directory holds an entry of that name.
     */
    boolean exists(String name) throws FileOpException;

    /**
     * Creates an empty file in this directory, if not there yet.
     */
    File createFileInDirectory(String name) throws CreateException;

    Directory createDirectoryInDirectory(String name) throws CreateException;

    /**
     * Removes the directory and everything below it; links are removed, not followed.
     */
    void recursiveRemove() throws CommonException;

    /**
     * A directory that is not a link.
     */
    boolean isNormalDirectory();
}
