/*
 * Keeps an ordered list of observers with no duplicates, judged by equals, and fans events out to
 * them. doNotify calls each observer's subjectNotification, optionally skipping one.
 * canEventBeProcessed lets each VetoableObserver refuse an event before it is sent. Both loops
 * iterate over a copy, so observers can add or remove observers while being called without
 * disturbing the current pass.
 */
package tcdc.da4.util;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.log4j.Logger;

public class DefaultSubjectImpl implements Subject {
    private Collection<Observer> observers = new ArrayList<Observer>();
    private static final Logger log = Logger.getLogger(DefaultSubjectImpl.class);
    
    public void addObserver(Observer observer) {
        // contains uses equals, so an observer equal to one already registered is ignored.
        if (!this.observers.contains(observer)) {
            this.observers.add(observer);
        }    
    }

    public void removeObserver(Observer observer) {
        if (this.observers.contains(observer)) {
            this.observers.remove(observer);
        }
    }
    
    public void removeAllObservers() {
        this.observers.clear();
    }

    public void doNotify(Subject subject,
                         Object thing) {
        // A null excluded observer means every observer is notified.
        doNotify(subject, thing, null);
    }

    public void doNotify(Subject subject,
                         Object thing,
                         Observer excluding) {

        for (Observer obs : new ArrayList<Observer>(this.observers)) {
            // The exclusion also uses equals, so any observer equal to the excluded one is
            // skipped.
            if (excluding != null && obs.equals(excluding)) {
                continue;
            }
            if (log.isDebugEnabled()) {
                log.debug("Sending notification of change [subject: " + subject + ", thing: " + thing + "] to " + obs);
            }
            obs.subjectNotification(subject, thing);
        }
    }

    public boolean canEventBeProcessed(Subject subject,
                                       Object thing) {
        boolean canEventBeSent = true;
        
        for (Observer obs : new ArrayList<Observer>(this.observers)) {
            if (obs instanceof VetoableObserver) {
                VetoableObserver vetoableObserver = (VetoableObserver) obs;
                // The first veto ends the check, and later observers are not asked. With no
                // vetoable observers the answer is true.
                canEventBeSent = vetoableObserver.isEventSendable(subject, thing);
                if (!canEventBeSent) {
                    log.debug("The event " + thing + " was vetoed by observer " + vetoableObserver);
                    return false;
                }
            }
        }

        return true;
    }
}
