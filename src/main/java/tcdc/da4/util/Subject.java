/*
 * Contract for registering and removing observers; either call may throw SubjectException.
 */
package tcdc.da4.util;

public interface Subject {
    void addObserver(Observer observer) throws SubjectException;
    void removeObserver(Observer observer) throws SubjectException;
}
