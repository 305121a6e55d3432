/*
 * Observer that may refuse events: returning false from isEventSendable vetoes one.
 */
package tcdc.da4.util;

public interface VetoableObserver extends Observer {
    boolean isEventSendable(Subject subject, Object o);
}
