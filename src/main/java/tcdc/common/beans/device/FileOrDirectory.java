package tcdc.common.beans.device;

/**
 * A handle that is a file or a directory, whichever the device finds at its name.
 */
public interface FileOrDirectory extends File, Directory {

    /**
     * The local file behind the handle (local devices only).
     */
    java.io.File getDelegate();
}
