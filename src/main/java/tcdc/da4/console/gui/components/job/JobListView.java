/*
 * Lists the jobs of a backup system in a labelled table fed by an AllJobsTableProvider. It pairs
 * the table with a JobListViewController that passes row selections to the job editing model. The
 * controller is built in the constructor through an overridable factory and released when the
 * widget is disposed.
 */
package tcdc.da4.console.gui.components.job;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Composite;

import tcdc.da4.console.gui.components.LabelledTableView;
import tcdc.da4.console.model.JobEditingModel;
import tcdc.da4.console.model.server.BackupSystem;
import tcdc.da4.console.model.table.AllJobsTableProvider;

/**
 * Table listing all the jobs of a backup system.
 */
public class JobListView extends LabelledTableView implements DisposeListener {

    private JobListViewController controller;

    public JobListView(Composite parent, BackupSystem backupSystem, JobEditingModel model) {
        super(parent, null, new AllJobsTableProvider(backupSystem));
        setController(createController(backupSystem, model));
        addDisposeListener(this);
    }

    public void widgetDisposed(DisposeEvent e) {
        // Detaches the controller from the backup system so it stops receiving notifications after
        // this table is gone.
        getController().dispose();
    }

    protected JobListViewController createController(BackupSystem backupSystem, JobEditingModel model) {
        return new JobListViewController(this, backupSystem, model);
    }

    private void setController(JobListViewController controller) {
        this.controller = controller;
    }

    public JobListViewController getController() {
        return this.controller;
    }

    /*
     * (non-Javadoc)
     * 
     * @see tcdc.da4.console.gui.components.LabelledTableView#getTableViewer()
     */
    public TableViewer getTableViewer() {
        // Made public here; JobDetailView and JobViewController call it to give the job actions
        // this table's viewer.
        return super.getTableViewer();
    }

}
