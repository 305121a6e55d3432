/*
 * Throttles messages sent through a MessagingService, keyed by topic plus event hash.
 * notifyObservers sends the first call for a key at once and records it in topicMap, and later
 * calls for that key only raise its count. The Notifier thread wakes every period, snapshots the
 * map, resets or drops entries, then sends one trailing message for each key that was called
 * again. Callers and the Notifier share topicMap, and each access to it synchronizes on the map.
 */
package tcdc.da4.beans.scheduling.jms;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

import tcdc.common.threading.BasicThreadingImplementation;
import tcdc.common.threading.ThreadingException;
import tcdc.common.util.Cloner;
import tcdc.common.util.ClonerImpl;
import tcdc.da4.server.interfaces.MessagingService;

/**
 * Send JMS Messages from the da4, but don't do it more than 1 second apart,
 * for event types (as defined by sending class as implementation of hashCode())
 */
public class MessageSender implements IMessageSender {

	/**
	 * Used to take a snapshot of the waiting notifications before sending them.
	 */
	private Cloner cloner = new ClonerImpl();

	/**
	 * Milliseconds, since the period ends up as the Thread.sleep argument.
	 */
	private static final int DEFAULT_PERIOD = 1000; // one second

	private static final Logger log = Logger.getLogger(MessageSender.class);

	/**
	 * One pending key: its topic, the data from the first call, and how many calls came in since
	 * the last tick. A count of 1 means nothing is owed beyond the send already made.
	 */
	private static class TopicEntry implements Serializable {
		private static final long serialVersionUID = 1L;
		public String topic;
		public Serializable data;
		public int count = 1;
		public TopicEntry(String topic, Serializable eventType) {
			super();
			this.topic = topic;
			this.data = eventType;
			this.count = 1;
		}
	}

	private Map<String, TopicEntry> topicMap = new HashMap<String, TopicEntry>();

	Notifier notifier;

	private MessagingService messageService;

	public MessageSender(MessagingService messageService) {
		this(messageService, DEFAULT_PERIOD);
	}

	/**
	 * @param messageService
	 * @param period The delay period between sending notifications to topics
	 */
	MessageSender(MessagingService messageService, final int period) {
		this.messageService = messageService;
		notifier = createNotifier(period);
		try {
			// A start failure is only logged, and the constructor still completes.
			notifier.start();
		} catch (ThreadingException e) {
			log.error("Unable to start the MessageSender's Notifier", e);
		}

	}

	/**
	 * @param period The delay period between sending notifications to topics
	 * @return The new notifier.
	 */
	protected Notifier createNotifier(int period) {
		Notifier notifier = new Notifier(period);
		return notifier;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#finalize()
	 */
	protected void finalize() throws Throwable {
		close();
		super.finalize();
	}

	public void close() {
		if (notifier != null) {
			try {
				notifier.stop();
			} catch (ThreadingException e) {
				log.error("Unable to stop the Notifier", e);
			}
			// Clearing the field makes a second close, such as the one from finalize, do nothing.
			notifier = null;
		}
	}

	/**
	 * Notify observers of a particular event.
	 *
	 * @see tcdc.da4.beans.scheduling.jms.IMessageSender#notifyObservers(java.lang.String, java.io.Serializable)
	 */
	public void notifyObservers(final String topicName, final Serializable evt) {
		final Serializable eventType = evt;
		// Example: a ServerStateChange for JOB_QUEUE_MODIFIED with null data hashes to 61752, so
		// on topic StatusChange the key is StatusChange61752. A null event gives the bare topic
		// name.
		final String key = getKey(topicName, eventType);
		synchronized (topicMap) {
			// The first call for a key is sent at once, while the lock is held. Three calls in one
			// period give one send now and one from the Notifier.
			if ( ! topicMap.containsKey(key)) {
				addToMaps(topicName, eventType, key);
				sendMessage(topicName, eventType);
			} else {
				TopicEntry entry = topicMap.get(key);
				entry.count++;
			}
		}
	}

	protected void sendMessage(String topicName, Serializable data) {
		try {
			if (log.isDebugEnabled()) {
				log.debug("To topic: " + topicName + ", with data: " + data);
			}
			messageService.sendMessage(topicName, data);
		} catch (Exception e) {
			log.error("Error sending notification via JMS to topic " +
					topicName + " with data " + data, e);
		}
	}

	private void addToMaps(String topicName, Serializable eventType, String key) {
		synchronized (topicMap) {
			topicMap.put(key, new TopicEntry(topicName, eventType));
		}
	}

	private String getKey(String topicName, Serializable eventType) {
		String key = topicName;
		if (eventType != null) {
			key += eventType.hashCode();
		}
		return key;
	}

	class Notifier extends BasicThreadingImplementation {

		private int period;

		public Notifier(int period) {

			super(true);
			this.period = period;
		}

		protected String getThreadName() {
			return "Throttled JMS Message Sender";
		}

		public void run() {
			while (isRunning()) {
				waitForPeriod();
				// The second check means a stop during the sleep skips the final send.
				if (isRunning()) {
					sendWaitingNotifications();
				}
			}
		}

		void sendWaitingNotifications() {
			Map copyOfTopicMap;
			// The clone and the reset happen under one lock, so each call is counted either in
			// this snapshot or in the next one.
			synchronized (topicMap) {
				try {
					copyOfTopicMap = (Map) cloner.deepClone((HashMap)topicMap);
				} catch (IOException e) {
					log.error("Unable to clone the message map - no messages are being sent from the server", e);
					// On failure the map is left untouched, so its counts carry over to the next
					// period.
					return;
				}

				Iterator iter = topicMap.keySet().iterator();
				while (iter.hasNext()) {
					Object key = iter.next();
					TopicEntry entry = topicMap.get(key);
					// Keys called again stay, reset to 1, so calls in the next period are still
					// held back. Keys not called again are dropped, so their next call sends at
					// once.
					if (entry.count > 1) {
						entry.count = 1;
					} else {
						iter.remove();
					}
				}
			}

			// Sends from the snapshot outside the lock. Each key gets at most one send, and it
			// carries the data stored with the entry from the first call.
			Iterator iter = copyOfTopicMap.keySet().iterator();
			while (iter.hasNext()) {
				Object key = iter.next();
				TopicEntry entry = (TopicEntry) copyOfTopicMap.get(key);
				if (entry.count > 1) {
					if (log.isDebugEnabled()) {
						log.debug("[" + entry.count + "] Sending notification for " +
								entry.topic + " with data " + entry.data);
					}
					sendMessage(entry.topic, entry.data);
				}
			}
		}

		void waitForPeriod() {
			try {
				Thread.sleep(period);
			} catch (InterruptedException e) {
			}
		}

	}

	public MessagingService getMessagingService() {
		return messageService;
	}
}
