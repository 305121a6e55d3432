package tcdc.da4.console.gui.components.job.components;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

import tcdc.da4.beans.job.Job;
import tcdc.da4.console.model.JobEditingModel;

/**
 * The destinations of the job given as input, or of the job being edited when the input is not a
 * job.
 */
public class DestinationNDLProvider implements IStructuredContentProvider {

    private final JobEditingModel model;

    public DestinationNDLProvider(JobEditingModel model) {
        this.model = model;
    }

    public Object[] getElements(Object inputElement) {
        Job job = inputElement instanceof Job ? (Job) inputElement : model.getJobBeingEdited();
        if (job == null || job.getDestinations() == null) {
            return new Object[0];
        }
        return job.getDestinations().toArray();
    }

    public void dispose() {
    }

    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
    }
}
