package tcdc.common.beans.device.commands;

import java.io.Serializable;

import tcdc.common.beans.descriptor.TestException;

/**
 * The commands an agent runs to handle removable media when it cannot drive the hardware itself.
 * Each is a MessageFormat pattern where {0} stands for the mount point.
 */
public interface RemovableOperationsCommands extends Serializable {

    String getMountCommand();

    void setMountCommand(String command);

    String getUnmountCommand();

    void setUnmountCommand(String command);

    String getCapacityCommand();

    void setCapacityCommand(String command);

    String getFreeSpaceCommand();

    void setFreeSpaceCommand(String command);

    String getEjectCommand();

    void setEjectCommand(String command);

    String getIsMountedCommand();

    void setIsMountedCommand(String command);

    /**
     * Checks that each command set names a program this machine can run.
     */
    void test() throws TestException;
}
