/*
 * Replaces the server's stored configuration with the one captured at construction, as a Prevayler
 * transaction so the change is journalled and replayed on restart.
 */
package tcdc.da4.server.ejb.transactions;

import java.util.Date;

import org.prevayler.Transaction;

import tcdc.da4.server.Configuration;
import tcdc.da4.server.ejb.services.ServerData;

public class SaveConfigurationData implements Transaction {

	private static final long serialVersionUID = 1L;
	private Configuration configToSave;

	public SaveConfigurationData(Configuration configToSave) {
		this.configToSave = configToSave;
	}

	/**
	 * @see org.prevayler.Transaction#executeOn(java.lang.Object, java.util.Date)
	 */
	public void executeOn(Object prevelantSystem, Date date) {
		// The prevalent system must be a ServerData, or this cast throws ClassCastException.
		ServerData server = (ServerData) prevelantSystem;
		
		server.setConfiguration(configToSave);
	}

}
