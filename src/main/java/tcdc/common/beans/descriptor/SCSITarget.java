package tcdc.common.beans.descriptor;

import java.io.Serializable;

/**
 * A drive as cdrecord -scanbus reports it: its bus,target,lun and what the drive says it is.
 */
public class SCSITarget implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String device;
    private final String description;

    public SCSITarget(String device, String description) {
        this.device = device;
        this.description = description;
    }

    /**
     * The target as cdrecord takes it in dev=, such as 0,0,0.
     */
    public String getDevice() {
        return device;
    }

    public String toString() {
        return device + " " + description;
    }
}
