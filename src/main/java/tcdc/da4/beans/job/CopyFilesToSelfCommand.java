/*
 * Exposes a copy command as a Runnable that listens for messages, with accessors for its
 * destination and matches, plus a cancellation query.
 */
package tcdc.da4.beans.job;

import java.net.URI;
import java.util.Map;

import javax.jms.MessageListener;

public interface CopyFilesToSelfCommand extends Runnable, MessageListener {

	public abstract void stillWaitingForDevice();

	public abstract URI getDestination();

	public abstract Map getMatchingSourceFiles();

	boolean isCancelled();
}
