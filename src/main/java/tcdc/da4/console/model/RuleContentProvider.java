package tcdc.da4.console.model;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

import tcdc.da4.beans.job.Job;

/**
 * The source rules of the job given as input, or of the job being edited when the input is not a
 * job.
 */
public class RuleContentProvider implements IStructuredContentProvider {

    private final JobEditingModel model;

    public RuleContentProvider(JobEditingModel model) {
        this.model = model;
    }

    public Object[] getElements(Object inputElement) {
        Job job = inputElement instanceof Job ? (Job) inputElement : model.getJobBeingEdited();
        if (job == null || job.getRules() == null) {
            return new Object[0];
        }
        return job.getRules().toArray();
    }

    public void dispose() {
    }

    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
    }
}
