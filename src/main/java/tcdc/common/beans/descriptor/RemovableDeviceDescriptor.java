package tcdc.common.beans.descriptor;

/**
 * A mountable device whose medium is inserted and taken out by a person.
 */
public interface RemovableDeviceDescriptor extends MountableDeviceDescriptor {
}
