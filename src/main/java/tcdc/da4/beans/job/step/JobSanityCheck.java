/*
 * Runs the sanity check on all source agents and then on all destination agents of a job,
 * collecting interfaces first when needed, and gathers every failure into one list.
 */
package tcdc.da4.beans.job.step;

import java.util.ArrayList;
import java.util.Collection;

import tcdc.da4.beans.job.Job;

/**
 * Checks the sanity of a Job object.
 *
 */
public class JobSanityCheck implements SanityCheck {

    private final InterfaceCollector collector;
    private Collection<Throwable> exceptions = new ArrayList<Throwable>();
    private SanityCheck srcCheck;
    private SanityCheck destCheck;
	private Job job;

    public JobSanityCheck(InterfaceCollector collector) {
        this.collector = collector;
        this.job = collector.getJob();
    }
    
    /** (non-Javadoc)
     * @see tcdc.da4.beans.job.step.SanityCheck#check()
     */
    public boolean check() {
        // The list is cleared on each run so that it reflects only the latest check.
        exceptions.clear();
        try {
            if (!collector.isCollected())
                collector.collect();
            // SimpleSanityCheck asserts a non-empty agent list, so a job without sources or
            // destinations fails here when assertions are enabled, and the catch below records
            // that error.
            srcCheck = new SimpleSanityCheck(job, collector.getSourceInterfaces().values(), true);
            destCheck = new SimpleSanityCheck(job, collector.getDestinationInterfaces().values(), false);
            collector.getStatistic().setCurrentTask("Checking source systems");
            srcCheck.check();

            collector.getStatistic().setCurrentTask("Checking destination systems");
            destCheck.check();

            exceptions.addAll(srcCheck.getExceptions());
            exceptions.addAll(destCheck.getExceptions());
        } catch (Throwable e) {
            exceptions.add(e);
        }
        return getHasException() == false;
    }

    /** (non-Javadoc)
     * @see tcdc.da4.beans.job.step.Step#getExceptions()
     */
    public Collection<Throwable> getExceptions() {
        return exceptions;
    }

	/** (non-Javadoc)
	 * @see tcdc.da4.beans.job.step.Step#getHasException()
	 */
	public boolean getHasException() {
		return exceptions.size() != 0;
	}
}
