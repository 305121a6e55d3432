/*
 * Callback through which a Subject passes itself and the changed object.
 */
package tcdc.da4.util;

public interface Observer {
    void subjectNotification(Subject subject, Object o);
}
