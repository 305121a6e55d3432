package tcdc.common.beans.descriptor;

/**
 * A floppy disk drive.
 */
public interface FloppyDeviceDescriptor extends RemovableDeviceDescriptor {
}
