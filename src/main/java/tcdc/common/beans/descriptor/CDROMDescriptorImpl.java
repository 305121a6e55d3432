package tcdc.common.beans.descriptor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

import tcdc.common.beans.CompareHelper;

/**
 * A CD drive. Its medium is used as a local directory at the mount point; the drive itself is
 * found through cdrecord -scanbus. With no cdrecord on the machine nothing is detected.
 */
public class CDROMDescriptorImpl extends StandardDeviceDescriptor implements CDROMDescriptor {

    private static final long serialVersionUID = 1L;
    private static final Logger logger = Logger.getLogger(CDROMDescriptorImpl.class);

    /**
     * Transports tried by getFirstWorkingTransport, in order; "" is cdrecord's default.
     */
    private static final String[] TRANSPORTS = {"ATA:", "ATAPI:", ""};

    /**
     * A device line of cdrecord -scanbus, e.g. "0,0,0  0) 'HL-DT-ST' 'DVDRAM' 'TN02' Removable CD-ROM".
     */
    private static final Pattern TARGET_LINE = Pattern.compile("^\\s*(\\d+,\\d+,\\d+)\\s+\\d+\\)\\s+(.*)$");

    private String cdrecordCommand = "cdrecord";
    private String mkisofsCommand = "mkisofs";
    private boolean isWritable;
    private long capacityInBytes = 700L * 1024 * 1024;
    private String scsiTarget;
    private int writeSpeed = 4;

    public CDROMDescriptorImpl() {
    }

    /**
     * Runs cdrecord -scanbus over the descriptor's transport, if one is set.
     *
     * @return the SCSITarget of each drive found, empty when none is or cdrecord cannot run
     */
    public List detectSCSITarget() {
        return scanBus(getTransport());
    }

    /**
     * The first transport over which cdrecord finds a drive, or null when none does.
     */
    public String getFirstWorkingTransport() {
        for (int i = 0; i < TRANSPORTS.length; i++) {
            if (!scanBus(TRANSPORTS[i]).isEmpty()) {
                return TRANSPORTS[i];
            }
        }
        return null;
    }

    private List<SCSITarget> scanBus(String transport) {
        List<SCSITarget> targets = new ArrayList<SCSITarget>();
        List<String> command = new ArrayList<String>();
        command.add(cdrecordCommand == null || cdrecordCommand.length() == 0 ? "cdrecord" : cdrecordCommand);
        if (transport != null && transport.length() > 0) {
            command.add("dev=" + transport);
        }
        command.add("-scanbus");
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    Matcher m = TARGET_LINE.matcher(line);
                    if (m.matches() && !m.group(2).trim().equals("*")) {
                        targets.add(new SCSITarget(m.group(1), m.group(2).trim()));
                    }
                }
            } finally {
                reader.close();
            }
            process.waitFor();
        } catch (IOException e) {
            logger.info("Unable to run " + command + ": " + e.getMessage());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return targets;
    }

    public boolean equals(Object o) {
        if (!super.equals(o)) {
            return false;
        }
        CDROMDescriptorImpl other = (CDROMDescriptorImpl) o;
        return CompareHelper.safeEquals(cdrecordCommand, other.cdrecordCommand)
                && CompareHelper.safeEquals(mkisofsCommand, other.mkisofsCommand) && isWritable == other.isWritable
                && capacityInBytes == other.capacityInBytes && CompareHelper.safeEquals(scsiTarget, other.scsiTarget)
                && writeSpeed == other.writeSpeed;
    }

    public int hashCode() {
        return super.hashCode();
    }

    public String getCdrecordCommand() {
        return cdrecordCommand;
    }

    public void setCdrecordCommand(String command) {
        cdrecordCommand = command;
    }

    public boolean getIsWritable() {
        return isWritable;
    }

    public void setIsWritable(boolean flag) {
        isWritable = flag;
    }

    public long getCapacityInBytes() {
        return capacityInBytes;
    }

    public void setCapacityInBytes(long capacity) {
        capacityInBytes = capacity;
    }

    public String getMkisofsCommand() {
        return mkisofsCommand;
    }

    public void setMkisofsCommand(String command) {
        mkisofsCommand = command;
    }

    public String getSCSITarget() {
        return scsiTarget;
    }

    public void setSCSITarget(String target) {
        scsiTarget = target;
    }

    public int getWriteSpeed() {
        return writeSpeed;
    }

    public void setWriteSpeed(int speed) {
        writeSpeed = speed;
    }
}
