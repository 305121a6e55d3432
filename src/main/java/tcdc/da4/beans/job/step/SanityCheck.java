/*
 * A step that can run a check and report pass or fail.
 */
package tcdc.da4.beans.job.step;

public interface SanityCheck extends Step {

    public abstract boolean check();

}
