package tcdc.da4.console.gui;

import org.apache.log4j.Logger;
import org.eclipse.swt.widgets.Display;

import tcdc.da4.util.DefaultSubjectImpl;
import tcdc.da4.util.Observer;
import tcdc.da4.util.Subject;

/**
 * This very simply wraps the call to DefaultSubjectImpl.doNotify in a runnable
 * so that it can be shifted up to the SWT thread. Also, calls to this will be
 * "queued" if multiple threads call this
 */
public class SWTSubject extends DefaultSubjectImpl {

	/*
	 * The logger
	 */
	private static final Logger log = Logger.getLogger(SWTSubject.class);

	/*
	 * Used to make sure multiple threads get sitched through to the SWT thread
	 * one at a time. This ensures perfect ordering
	 */
	private Object mutex = new Integer(0);

	/**
	 * This is the actual work runner that gets the work onto the SWT thread.
	 * This does some fancy things ensuring that only ever one thread is
	 * notifying at a time (this means that objects that may be inconsistent
	 * right before they call doNotify are guaranteed to have finished).
	 *
	 * All this does is wrap a doNotify call in a runnable
	 */
	private class NotifyRunner implements Runnable {

		/**
		 * The subject that issues the call
		 */
		private final Subject subject;

		/**
		 *  The payload of the notified message.
		 */
		private final Object thing;

		/*
		 * The observer to not tell. This allows an observer to not get
		 * notifications of things he created or has updated
		 */
		private final Observer excludingObserver;

		/**
		 * Constructor that accepts the subject and the event payload as parameters.
		 * @param subject the Subject that is invoking this method.
		 * @param thing the event thing to be sent to the observers.
		 * @param excludingObserver This observer will not get notification of
		 * this event
		 */
		public NotifyRunner(Subject subject, Object thing, Observer excludingObserver) {
			this.subject = subject;
			this.thing = thing;
			this.excludingObserver = excludingObserver;
		}

		/*
		 * Does the notificaton. Does it in the mutex, so make sure only
		 * one actually does the notification
		 */
		public void run() {
			/*
			 * Notify the super class to tell everyone else.  No Swt issues
			 * here
			 */
			SWTSubject.super.doNotify(subject, thing, excludingObserver);
		}
	}

	/**
	 * Notifies all of the observers of this class that the event has
	 * happened. If none are registered, then this simply does nothing.
	 *
	 * @see tcdc.da4.util.Subject#doNotify(java.lang.Object)
	 * @param subject the Subject that is invoking this method.
	 * @param thing the event thing to be sent to the observers.
	 */
	@Override
	public void doNotify(Subject subject, Object thing) {
		// Performs the notification without excluding any observer
		doNotify(subject, thing, null);
	}

	/**
	 * Performs the notification work. This makes sure that calls to
	 * this method are guaranteed to get notified before proceeding onto
	 * the next one. Basically a bunch of things go on here.  First, the
	 * needed currentDisplay is obtained. If this does not exist, then an
	 * error is logged
	 *
	 * If all goes well, then the notification is sent.
	 *
	 * @see tcdc.da4.util.Subject#doNotify(tcdc.da4.util.Subject, java.lang.Object, tcdc.da4.util.Observer)
	 */
	@Override
	public void doNotify(Subject subject, Object thing, Observer excludingObserver) {
		// The runnable is built before the display check and is not used if that check fails.
		Runnable notification = new NotifyRunner(subject, thing, excludingObserver);

		/*
		 * Get the current display and send a sync message to it.
		 */
		Display currentDisplay = Display.getDefault();
		// With no display, the notification is dropped after logging, and observers are not told.
		if (currentDisplay == null) {
			log.error("Unable to send notifications using SWT syncExec, there is no current or default display");
			return;
		}

		/*
		 * Sync. exec ensures that it goes into the SWT message queue that is
		 * being waited for by the wait loop.
		 */
		if (currentDisplay.getThread() == Thread.currentThread()) {
			// Already on the UI thread, so the observers are told directly.
			notification.run();
			return;
		}
		synchronized (mutex) {
			// syncExec blocks the calling thread until observers have run on the UI thread. The
			// mutex lets only one thread wait on it at a time, so notifications reach observers
			// one after another, in the order the threads got the lock.
			currentDisplay.syncExec(notification);
		}
	}
}
