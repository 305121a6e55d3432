/*
 * The common reporting contract: whether a step failed, and which failures it collected.
 */
package tcdc.da4.beans.job.step;

import java.util.Collection;

public interface Step {

    public abstract boolean getHasException();

    public abstract Collection<Throwable> getExceptions();

}
