/*
 * Wraps a Prevayler that is built lazily on first use, so every delegated call goes to one shared
 * instance over a ServerData system. The system object is the Spring bean "serverdata" when a bean
 * factory was injected before first use, and a fresh ServerData otherwise. It is stored under
 * prevalenceBase with an XStream XML snapshot manager. Every plain transaction is followed by a
 * full snapshot.
 */
package tcdc.da4.server;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.prevayler.Clock;
import org.prevayler.Prevayler;
import org.prevayler.PrevaylerFactory;
import org.prevayler.Query;
import org.prevayler.Transaction;
import org.prevayler.TransactionWithQuery;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;

import tcdc.common.beans.device.JavaFileOperations;
import tcdc.da4.server.ejb.services.ServerData;
import tcdc.da4.util.XStreamXmlSnapshotManager;

public class PrevalentSystem implements Prevayler, BeanFactoryAware {

	private static final Logger log = Logger.getLogger(PrevalentSystem.class);

	private Prevayler prevayler;

	/**
	 * Defaults to PlanBData under the install path, and the String constructor overrides it. It is
	 * read once, when the Prevayler is built, so later changes have no effect.
	 */
	private String prevalenceBase = JavaFileOperations.getFileAtInstallPath(
			"PlanBData").getAbsolutePath();

	private BeanFactory beanFactory;

	/**
	 * Only takes effect if called before the first Prevayler access; after that the system is
	 * already built.
	 */
	public void setBeanFactory(BeanFactory beanFactory) throws BeansException {
		this.beanFactory = beanFactory;
	}

	public PrevalentSystem() {
	}

	public PrevalentSystem(String prevalenceBase) {
		this.prevalenceBase = prevalenceBase;
	}

	/**
	 * Throws a RuntimeException naming the actual class when the prevalent system is not a
	 * ServerData.
	 */
	public ServerData getServerData() {
		Object candidate = prevalentSystem();
		if (candidate instanceof ServerData) {
			return (ServerData) candidate;
		}
		throw new RuntimeException("The prevalent system is not a "
				+ ServerData.class + " but a " + candidate.getClass()
				+ " instead");
	}

	/**
	 * Synchronized so that concurrent first calls build only one Prevayler. On IOException or
	 * ClassNotFoundException the error is logged and null is returned. The field stays null, so
	 * the next call tries again.
	 */
	private synchronized Prevayler getPrevayledSystem() {
		if (prevayler == null) {
			try {

				PrevaylerFactory factory = new PrevaylerFactory();

				ServerData system = null;

				if (beanFactory != null) {
					system = (ServerData) beanFactory.getBean("serverdata");
				} else {
					system = new ServerData();
				}
				factory.configurePrevalentSystem(system);
				factory.configurePrevalenceBase(prevalenceBase);
				factory.configureSnapshotManager(new XStreamXmlSnapshotManager(
						system, prevalenceBase));
				// Transient mode is on, and snapshots are taken explicitly after each transaction
				// in execute(Transaction).
				factory.configureTransientMode(true);

				prevayler = factory.create();

				if (prevayler.prevalentSystem() instanceof ServerData) {
					ServerData newSystem = (ServerData) prevayler
							.prevalentSystem();
					// Validation runs once, on whatever system the Prevayler holds after creation.
					newSystem.validate();
				}
			} catch (IOException e) {
				log.error("Unable to construct a prevalent system at "
						+ prevalenceBase, e);
			} catch (ClassNotFoundException e) {
				log.error("Unable to construct a prevalent system at "
						+ prevalenceBase, e);
			}
		}
		return prevayler;
	}

	public Object prevalentSystem() {
		return getPrevayledSystem().prevalentSystem();
	}

	public Clock clock() {
		return getPrevayledSystem().clock();
	}

	/**
	 * Applies the transaction, then snapshots the whole system. A snapshot failure is rethrown
	 * unchecked after the transaction has already changed the system.
	 */
	public void execute(Transaction transaction) {

		getPrevayledSystem().execute(transaction);

		try {
			getPrevayledSystem().takeSnapshot();
		} catch (IOException e) {
			log.error("Unable to snapshot the prevelant system", e);
			throw new RuntimeException("Unable to snapshot the prevelant system", e);
		}
	}

	/**
	 * Closing also builds the Prevayler if it was never built.
	 */
	public void close() throws IOException {
		getPrevayledSystem().close();
	}

	public Object execute(Query sensitiveQuery) throws Exception {
		return getPrevayledSystem().execute(sensitiveQuery);
	}

	public Object execute(TransactionWithQuery transactionWithQuery)
			throws Exception {
		return getPrevayledSystem().execute(transactionWithQuery);
	}

	public void takeSnapshot() throws IOException {
		getPrevayledSystem().takeSnapshot();
	}
}
