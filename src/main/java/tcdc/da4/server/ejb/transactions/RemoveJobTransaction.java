/*
 * Removes a list of jobs from the prevalent system in one transaction. The single-job constructor
 * wraps its argument in a new one-element list, so both forms reach removeJob the same way.
 */
package tcdc.da4.server.ejb.transactions;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.prevayler.Transaction;

import tcdc.da4.beans.job.Job;
import tcdc.da4.server.ejb.services.ServersideBackupSystem;

public class RemoveJobTransaction implements Transaction {

	private static final long serialVersionUID = 1L;
	
	private List<Job> selectedJobs;

	public RemoveJobTransaction(List<Job> selectedJobs) {
		this.selectedJobs = selectedJobs;
	}
	
	public RemoveJobTransaction(Job job) {
		this.selectedJobs = new ArrayList<Job>();
		this.selectedJobs.add(job);
	}

	public void executeOn(Object prevalentSystem, Date executionTime) {

		ServersideBackupSystem system =
			(ServersideBackupSystem) prevalentSystem;
		
		system.removeJob(selectedJobs);
		
	}

}
