/*
 * Orders Job rows alphabetically by job name.
 */
package tcdc.da4.console.model.table;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

import tcdc.da4.beans.job.Job;

public class JobViewerSorter extends ViewerSorter {

    public int compare(Viewer viewer, Object e1, Object e2) {
        Job one = (Job)e1;
        Job two = (Job)e2;
        // Uses case-sensitive String order; both elements must be Jobs with non-null names.
        return one.getJobName().compareTo(two.getJobName());
    }
}
