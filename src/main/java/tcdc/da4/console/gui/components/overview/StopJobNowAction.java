/*
 * Halts running jobs picked in the running jobs tree. Each selection change rebuilds a map from
 * job id to job name, and run asks the backup system to halt each id in it. A selected row may be
 * a job's statistics or one of its destination statistics; a destination row is traced back to its
 * owning job. Keying by id means that picking a job and its destinations still halts that job only
 * once.
 */
package tcdc.da4.console.gui.components.overview;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;

import tcdc.da4.PlasticineException;
import tcdc.da4.beans.job.statistics.RuntimeDestinationStatistic;
import tcdc.da4.beans.job.statistics.RuntimeJobStatistics;
import tcdc.da4.console.gui.IconConstants;
import tcdc.da4.console.gui.components.actions.AbstractAction;
import tcdc.da4.console.gui.dialogs.SWTDialogs;
import tcdc.da4.console.model.server.BackupSystem;
import tcdc.da4.console.model.table.RunningJobsTableProvider;

/**
 * This action will attempt to halt the execution of a job. In order to do so, it  will find the unique job identifier
 * and then asks the server to stop it.
 */
public class StopJobNowAction extends AbstractAction {
    private static final Logger log = Logger.getLogger(StopJobNowAction.class);
    private BackupSystem system;
    private Map<Long, String> jobsToKill = new HashMap<Long, String>();

    public StopJobNowAction(ISelectionProvider provider, BackupSystem system) {
        super("Stop job", IconConstants.getIcon(IconConstants.RUN_NOW), provider);
        this.system = system;
        setToolTipText("Halt the execution of the selected job");
        setEnabled(false);
    }

    public void selectionChanged(SelectionChangedEvent event) {
        super.selectionChanged(event);
        StructuredSelection selection = (StructuredSelection) event.getSelection();
        List selectedJobs = selection.toList();

        Object source = event.getSource();
        // The map is only rebuilt when the source is a TreeViewer, whose content provider must be
        // a RunningJobsTableProvider. For any other source, the previous map is kept.
        if (source instanceof TreeViewer) {
            TreeViewer tree = (TreeViewer) source;
            RunningJobsTableProvider content = (RunningJobsTableProvider) tree.getContentProvider();
            Map runtimeStats = content.getRuntimeStats();
            jobsToKill.clear();

            for (Iterator iterator = selectedJobs.iterator(); iterator.hasNext();) {
                Object thing = iterator.next();
                if (thing instanceof RuntimeJobStatistics) {
                    RuntimeJobStatistics stats = (RuntimeJobStatistics) thing;
                    jobsToKill.put(stats.getJobId(), stats.getJobName());
                }
                // Destination rows carry no job id, so the owning job statistics are looked up; if
                // none is found, the row is skipped.
                if (thing instanceof RuntimeDestinationStatistic) {
                    RuntimeDestinationStatistic destStat = (RuntimeDestinationStatistic) thing;
                    RuntimeJobStatistics stat = getStatForDestinationStat(runtimeStats, destStat);
                    if (stat != null) {
                        jobsToKill.put(stat.getJobId(), stat.getJobName());
                    }
                }
            }
        }
    }

    /**
     * Scans each job's realtime destination statistics and matches by identity, not equals, so
     * destStat must be the very object held in runtimeStats. Returns null if no job holds it. The
     * cost grows with the number of jobs times the number of destinations.
     */
    private RuntimeJobStatistics getStatForDestinationStat(Map runtimeStats, RuntimeDestinationStatistic destStat) {
        for (Iterator iter = runtimeStats.values().iterator(); iter.hasNext();) {
            RuntimeJobStatistics stat = (RuntimeJobStatistics) iter.next();
            for (Iterator iterator = stat.getRealtimeStats().values().iterator(); iterator.hasNext();) {
                RuntimeDestinationStatistic element = (RuntimeDestinationStatistic) iterator.next();
                if (element == destStat) {
                    return stat;
                }
            }
        }
        return null;
    }

    /**
     * Each id is halted separately; a PlasticineException shows an error naming the job, and the
     * loop continues with the remaining ids. The map is not cleared afterwards, so running the
     * action again repeats the same ids until the selection changes.
     */
    public void run() {
        for (Iterator iter = jobsToKill.keySet().iterator(); iter.hasNext();) {
            Long jobId = (Long) iter.next();
            String jobName = jobsToKill.get(jobId);
            try {
                log.info("Attempting to kill job " + jobId + ", " + jobName);
                system.haltJob(jobId);
            } catch (PlasticineException e) {
                SWTDialogs.getInstance().showError("Error stopping job", "Unable to halt the execution of job '" + jobName + "'", e);
            }
        }
    }
}
