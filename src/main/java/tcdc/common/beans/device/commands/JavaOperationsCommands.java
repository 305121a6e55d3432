/*
 * Holds six shell command patterns for removable media and can fill them from the programs
 * installed here. discoverCommands looks up each program with findOnPath and appends its fixed
 * arguments. test uses the same lookup to check that every command that is set, whether discovered
 * or entered, names a program that can be run. Unset commands are null, and the setters accept any
 * string, leaving all checking to test.
 */
package tcdc.common.beans.device.commands;

import java.io.File;

import tcdc.common.beans.CompareHelper;
import tcdc.common.beans.descriptor.TestException;

/**
 * The removable media commands, found on the PATH of this machine.
 */
public class JavaOperationsCommands implements RemovableOperationsCommands {

    private static final long serialVersionUID = 1L;

    private String mountCommand;
    private String unmountCommand;
    private String capacityCommand;
    private String freeSpaceCommand;
    private String ejectCommand;
    private String isMountedCommand;

    /**
     * Fills every command whose program is on the PATH.
     */
    public void discoverCommands() {
        // Each call overwrites its field, with null when the program is not found; with PATH
        // /usr/local/bin:/usr/bin and df only in /usr/bin, capacityCommand becomes /usr/bin/df -B1
        // --output=size {0}.
        mountCommand = command("mount", " {0}");
        unmountCommand = command("umount", " {0}");
        capacityCommand = command("df", " -B1 --output=size {0}");
        freeSpaceCommand = command("df", " -B1 --output=avail {0}");
        ejectCommand = command("eject", " {0}");
        isMountedCommand = command("mountpoint", " -q {0}");
    }

    private static String command(String program, String arguments) {
        File found = findOnPath(program);
        // The arguments begin with a space because they are appended directly to the path.
        return found == null ? null : found.getPath() + arguments;
    }

    /**
     * The executable of that name in a directory of the PATH, or null.
     */
    static File findOnPath(String program) {
        String path = System.getenv("PATH");
        if (path == null) {
            return null;
        }
        // Directories are tried in PATH order and the first match wins, as a shell would pick it.
        String[] dirs = path.split(File.pathSeparator);
        for (int i = 0; i < dirs.length; i++) {
            File candidate = new File(dirs[i], program);
            // A directory, or a file of that name that cannot be executed, is passed over and the
            // search goes on.
            if (candidate.isFile() && candidate.canExecute()) {
                return candidate;
            }
        }
        return null;
    }

    /**
     * Each command that is set must start with an executable program (by path, or found on the
     * PATH); at least one must be set.
     */
    public void test() throws TestException {
        String[][] commands = {{"mount", mountCommand}, {"unmount", unmountCommand}, {"capacity", capacityCommand},
                {"free space", freeSpaceCommand}, {"eject", ejectCommand}, {"is mounted", isMountedCommand}};
        StringBuffer failures = new StringBuffer();
        int set = 0;
        for (int i = 0; i < commands.length; i++) {
            String command = commands[i][1];
            // Blank commands are neither checked nor counted towards the one command that must be
            // set.
            if (command == null || command.trim().length() == 0) {
                continue;
            }
            set++;
            // The program is the first whitespace-separated word, e.g. mount for "mount {0}" and
            // /sbin/mount for "  /sbin/mount -r {0}".
            String program = command.trim().split("\\s+")[0];
            File file = new File(program);
            // An absolute path is checked as it stands; any other name is searched for in the PATH
            // directories.
            if (!(file.isAbsolute() ? file.isFile() && file.canExecute() : findOnPath(program) != null)) {
                failures.append("The ").append(commands[i][0]).append(" command ").append(program)
                        .append(" cannot be run\n");
            }
        }
        if (set == 0) {
            throw new TestException("No commands are set");
        }
        if (failures.length() > 0) {
            // Failures from every command are gathered before throwing, so one exception lists
            // them all, one per line, with the trailing newline trimmed.
            throw new TestException(failures.toString().trim());
        }
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        JavaOperationsCommands other = (JavaOperationsCommands) o;
        // Equal only when the runtime classes match and all six commands match pairwise.
        return CompareHelper.safeEquals(mountCommand, other.mountCommand)
                && CompareHelper.safeEquals(unmountCommand, other.unmountCommand)
                && CompareHelper.safeEquals(capacityCommand, other.capacityCommand)
                && CompareHelper.safeEquals(freeSpaceCommand, other.freeSpaceCommand)
                && CompareHelper.safeEquals(ejectCommand, other.ejectCommand)
                && CompareHelper.safeEquals(isMountedCommand, other.isMountedCommand);
    }

    public int hashCode() {
        // Only the mount and unmount commands are hashed; objects that equals accepts share those
        // two values, so their hashes agree.
        int result = mountCommand != null ? mountCommand.hashCode() : 0;
        return 29 * result + (unmountCommand != null ? unmountCommand.hashCode() : 0);
    }

    public String toString() {
        return "[mount: " + mountCommand + ", unmount: " + unmountCommand + ", capacity: " + capacityCommand
                + ", free space: " + freeSpaceCommand + ", eject: " + ejectCommand + ", is mounted: "
                + isMountedCommand + "]";
    }

    public String getMountCommand() {
        return mountCommand;
    }

    public void setMountCommand(String command) {
        mountCommand = command;
    }

    public String getUnmountCommand() {
        return unmountCommand;
    }

    public void setUnmountCommand(String command) {
        unmountCommand = command;
    }

    public String getCapacityCommand() {
        return capacityCommand;
    }

    public void setCapacityCommand(String command) {
        capacityCommand = command;
    }

    public String getFreeSpaceCommand() {
        return freeSpaceCommand;
    }

    public void setFreeSpaceCommand(String command) {
        freeSpaceCommand = command;
    }

    public String getEjectCommand() {
        return ejectCommand;
    }

    public void setEjectCommand(String command) {
        ejectCommand = command;
    }

    public String getIsMountedCommand() {
        return isMountedCommand;
    }

    public void setIsMountedCommand(String command) {
        isMountedCommand = command;
    }
}
