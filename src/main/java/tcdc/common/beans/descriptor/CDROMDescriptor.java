package tcdc.common.beans.descriptor;

import java.util.List;

/**
 * A CD drive, possibly a writer driven through cdrecord and mkisofs.
 */
public interface CDROMDescriptor extends RemovableDeviceDescriptor {

    /**
     * Write speeds offered for a drive.
     */
    int[] driveSpeeds = {1, 2, 4, 8, 12, 16, 24, 32, 40, 48, 52};

    /**
     * Media sizes offered, in megabytes.
     */
    int[] mediaSizes = {650, 700, 800};

    String getCdrecordCommand();

    void setCdrecordCommand(String command);

    boolean getIsWritable();

    void setIsWritable(boolean flag);

    long getCapacityInBytes();

    void setCapacityInBytes(long capacity);

    String getMkisofsCommand();

    void setMkisofsCommand(String command);

    /**
     * The cdrecord target of the drive, such as 0,0,0.
     */
    String getSCSITarget();

    void setSCSITarget(String target);

    int getWriteSpeed();

    void setWriteSpeed(int speed);

    /**
     * The SCSI targets (SCSITarget) of the drives cdrecord can see; empty when none is found.
     */
    List detectSCSITarget();
}
