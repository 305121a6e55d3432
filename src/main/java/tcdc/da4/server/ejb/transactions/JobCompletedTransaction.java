package tcdc.da4.server.ejb.transactions;

import java.util.Date;

import org.prevayler.Transaction;

import tcdc.da4.beans.job.AbstractJobContext;
import tcdc.da4.beans.job.Job;
import tcdc.da4.server.ejb.services.ServersideBackupSystem;

/**
 * Records the end of a run on the stored job with the given id, through
 * AbstractJobContext.completed: a good run advances the job's recurrence and clears its failures,
 * a failed run counts one more failure at the given time.
 */
public class JobCompletedTransaction implements Transaction {

	private static final long serialVersionUID = 1L;
	private final long jobId;
	private final boolean completedOK;
	private final long timeOfCompletion;

	public JobCompletedTransaction(long jobId, boolean completedOK, long timeOfCompletion) {
		this.jobId = jobId;
		this.completedOK = completedOK;
		this.timeOfCompletion = timeOfCompletion;
	}

	public void executeOn(Object prevalentSystem, Date date) {
		ServersideBackupSystem system = (ServersideBackupSystem) prevalentSystem;
		for (Job job : system.getJobs()) {
			// A job removed while it ran is no longer there, and nothing is recorded.
			if (job.getId() == jobId) {
				new CompletedRun(job, completedOK).completed(timeOfCompletion);
			}
		}
	}

	/**
	 * A context over the stored job that only carries the run's outcome to completed().
	 */
	private static class CompletedRun extends AbstractJobContext {
		private static final long serialVersionUID = 1L;

		CompletedRun(Job job, boolean completedOK) {
			super(job);
			setCompletedOK(completedOK);
		}

		protected void performBackup() {
		}
	}
}
