/*
 * Base step that keeps a shared list of failures; a step reports trouble whenever that list holds
 * at least one throwable.
 */
package tcdc.da4.beans.job.step;

import java.util.ArrayList;
import java.util.Collection;

public class AbstractStep implements Step {

    public AbstractStep() {
        super();
    }

    /**
     * Subclasses add to this list directly.
     */
    protected Collection<Throwable> exceptions = new ArrayList<Throwable>();

    public boolean getHasException() {
        return exceptions.size() != 0;
    }

    /** (non-Javadoc)
     * @see tcdc.da4.beans.job.step.Step#getExceptions()
     */
    public Collection<Throwable> getExceptions() {
        return exceptions;
    }

}
