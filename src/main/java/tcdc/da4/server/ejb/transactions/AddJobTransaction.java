package tcdc.da4.server.ejb.transactions;

import java.util.Date;

import org.prevayler.Transaction;

import tcdc.da4.beans.job.Job;
import tcdc.da4.server.ejb.services.ServerData;

/**
 * Prevayler transaction that stores a new job in the ServerData. The job is serialized with the
 * transaction, so it must be Serializable.
 */
public class AddJobTransaction implements Transaction {

	private static final long serialVersionUID = 1L;

	private Job job;
	
	public AddJobTransaction(Job job) {
		this.job = job;
	}
	
	public void executeOn(Object prevalentSystem, Date executionTime) {
		
		ServerData backupSystem = (ServerData) prevalentSystem;
		// this isn't quite the right place for this,
		// but it will have to be for the moment
		if(job.getId() == 0) {
			// An id of 0 means no id has been assigned yet. A job that already has an id keeps it.
			job.setId(backupSystem.newIdentifier());
		}
		
		backupSystem.addJob(job);
		
	}

}
