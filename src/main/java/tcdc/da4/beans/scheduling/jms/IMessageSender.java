package tcdc.da4.beans.scheduling.jms;

import java.io.Serializable;

/**
 * Implemented by MessageSender, which throttles repeated notifications per topic and payload.
 */
public interface IMessageSender {

	/**
	 * Notify observers of a particular event.
	 */
	public abstract void notifyObservers(final String topicName, final Serializable data);

}
