package tcdc.common.beans.device;

/**
 * Receives progress messages of a device's lengthy work.
 */
public interface DeviceFeedback {

    void message(String message, int percentComplete);
}
