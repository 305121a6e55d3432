/*
 * Callback for progress events, followed by a completion notice.
 */
package tcdc.da4.console.gui.start;

public interface ProgressListener {
    void progress(ProgressEvent event);
    void completed();
}
