/*
 * Fills a table with every job from a BackupSystem, sorted by job name.
 */
package tcdc.da4.console.model.table;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.ViewerSorter;

import tcdc.da4.console.model.server.BackupSystem;

public class AllJobsTableProvider extends AbstractJobTableProvider {

    private static final Logger log = Logger.getLogger(AllJobsTableProvider.class);

    public AllJobsTableProvider(BackupSystem backupSystem) {
        super(backupSystem);
    }

    public Object getInput(){
        // The cast holds because the only constructor stores a BackupSystem as the model.
        BackupSystem system = (BackupSystem)model;
        try {
            return system.getJobs();
        } catch (Exception e) {
            log.error("Error getting the listing of jobs", e);
        }
        return null;
    }

    public ViewerSorter getSorter() {
        return new JobViewerSorter();
    }
}
