/*
 * Matches stored jobs by numeric id against the old job and calls replaceWith on the stored job
 * itself, not on the old job that was passed in.
 */
package tcdc.da4.server.ejb.transactions;

import java.util.Date;
import java.util.Iterator;

import org.prevayler.Transaction;

import tcdc.da4.beans.job.Job;
import tcdc.da4.server.ejb.services.ServersideBackupSystem;

public class ReplaceJobTransaction implements Transaction {

	private static final long serialVersionUID = 1L;
	private Job oldJob;
	private Job newJob;

	public ReplaceJobTransaction(Job oldJob, Job newJob) {
		this.oldJob = oldJob;
		this.newJob = newJob;
	}

	public void executeOn(Object prevalentSystem, Date date) {

		ServersideBackupSystem system =
			(ServersideBackupSystem) prevalentSystem;
		
		Iterator iter = system.getJobs().iterator();
		while(iter.hasNext()) {
			Job job = (Job) iter.next();
			// The loop does not stop at the first match, so every stored job with that id receives
			// the new job's contents.
			if(job.getId() == oldJob.getId()) {
				job.replaceWith(newJob);
			}
		}
		
	}

}
