/*
 * Shows running jobs as a two-level tree. Each job's RuntimeJobStatistics is a parent row, and its
 * RuntimeDestinationStatistic values for each destination are the children. getInput fetches a map
 * of job statistics from the OverviewModel and caches it in runtimeStats. The provider itself
 * serves as the tree content provider, and the inner label provider later searches that cached map
 * to name each destination row. Job rows show the overall task, the current file and the average
 * percentage across destinations, while destination rows show their own values.
 */
package tcdc.da4.console.model.table;

import java.net.URI;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.widgets.Table;

import tcdc.da4.beans.job.statistics.RuntimeDestinationStatistic;
import tcdc.da4.beans.job.statistics.RuntimeJobStatistics;
import tcdc.da4.console.model.TableLabelProviderAdapter;
import tcdc.da4.server.interfaces.OverviewModel;
import tcdc.da4.util.Formatter;

public class RunningJobsTableProvider extends AbstractJobTableProvider implements ITreeContentProvider {

    private RunningJobsLabelProvider provider = new RunningJobsLabelProvider();
    /**
     * Set only by getInput and null until then; while it is null, destination rows get an empty
     * name.
     */
    private Map runtimeStats;


    public RunningJobsTableProvider(OverviewModel model) {
        super(model);
    }

    public void dispose() {
    }

    /**
     * Returns itself so the viewer uses this class's tree methods in place of the base collection
     * provider.
     */
    public IStructuredContentProvider getContentProvider() {
        return this;
    }

    public Map getRuntimeStats() {
        return runtimeStats;
    }

    public Object[] getChildren(Object parentElement) {
        if(parentElement instanceof RuntimeJobStatistics) {
            RuntimeJobStatistics jobStat = (RuntimeJobStatistics) parentElement;
            // Children are the values of the job's realtime map, whose keys are destination URIs.
            return jobStat.getRealtimeStats().values().toArray();
        }
        return null;
    }




    /**
     * Each call refreshes the cached runtimeStats that the label provider reads.
     */
    public Object getInput() {
        OverviewModel overviewModel = (OverviewModel)model;
        runtimeStats = overviewModel.getRuntimeStatisticsForRunningJobs();
        return runtimeStats;
    }

    /**
     * Top-level rows are the map's values, one per running job; any input that is not a Map gives
     * no rows.
     */
    public Object[] getElements(Object inputElement) {
        if(inputElement instanceof Map) {
            Map map = (Map) inputElement;
            return map.values().toArray();
        }
        return new Object[0];
    }

    public Object getParent(Object element) {
        return null;
    }

    /**
     * Only job rows expand; destination rows have no children.
     */
    public boolean hasChildren(Object element) {
        return (element instanceof RuntimeJobStatistics);
    }

    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {

    }

    public ITableLabelProvider getLabelProvider() {
        return provider;
    }

    public void setupColumns(Table table)  {
        addTableColumn(table, "Job name", 150);
        addTableColumn(table, "Task", 150);
        addTableColumn(table, "Current file", 300);
        addTableColumn(table, "% Complete", 80);

    }

    /**
     * Non-static so it can read the enclosing runtimeStats cache.
     */
    private class RunningJobsLabelProvider extends TableLabelProviderAdapter {



        public String getColumnText(Object element, int columnIndex) {
            String content = null;
            if(element instanceof RuntimeJobStatistics) {
                RuntimeJobStatistics stat = (RuntimeJobStatistics) element;
                content = getColumnTextForJobName(stat, columnIndex);
            } else if(element instanceof RuntimeDestinationStatistic){
                RuntimeDestinationStatistic stat = (RuntimeDestinationStatistic) element;
                content = getColumnTextForStatistic(stat, columnIndex);
            } else {
                content = element.toString();
            }
            // Null text from a statistic is shown as an empty cell.
            if(content == null) {
                return "";
            } else {
                return content;
            }
        }

        private String getColumnTextForStatistic(RuntimeDestinationStatistic statistic, int columnIndex) {
            switch(columnIndex) {
                case 0:
                    return getDestinationForStatistic(statistic);
                case 1:
                    return statistic.getCurrentTask();
                case 2:
                    return getFileFromPossibleURL(statistic.currentFileBeingCopied());
                case 3:
                    // For example, 42.6 becomes "43%".
                    return Math.round(statistic.percentageCompleted()) + "%";                    
            }
            return "";
        }

        /**
         * A string that parses as a URI is reduced to its path before formatting; for example,
         * file:/data/a.txt gives /data/a.txt. URI.create rejects bad syntax with
         * IllegalArgumentException, and in that case the raw string is formatted instead.
         */
        private String getFileFromPossibleURL(String file) {
            try {
                 URI url = URI.create(file);
                 return Formatter.formatPath(url.getPath());
            } catch (IllegalArgumentException me) {
                return Formatter.formatPath(file);
            }
        }


        private String getColumnTextForJobName(RuntimeJobStatistics stats, int columnIndex) {
            switch(columnIndex) {
                case 0:
                    return stats.getJobName();
                case 1:
                    return stats.getOverallRuntime().getCurrentTask();
                case 2:
                    return getFileFromPossibleURL(stats.getOverallRuntime().currentFileBeingCopied());
                case 3:
                    return Math.round(getTotalPctCompleteFor(stats)) + "%";                    
            }
            return "";
        }

        /**
         * Averages the destinations' percentages: destinations at 40 and 70 give 110 / 2 = 55.
         * With no destinations, the float division 0 / 0 gives NaN, which Math.round turns into 0.
         */
        private float getTotalPctCompleteFor(RuntimeJobStatistics stats) {
            float totalPercentage = 0;
            Map realtimeStats = stats.getRealtimeStats();
            for(Iterator iter = realtimeStats.values().iterator(); iter.hasNext();) {
                RuntimeDestinationStatistic stat = (RuntimeDestinationStatistic)iter.next();
                totalPercentage += stat.percentageCompleted();
            }
            totalPercentage = totalPercentage / stats.getRealtimeStats().size();
            return Math.round(totalPercentage);
        }

        /**
         * Finds the destination URI by scanning every job's realtime map for the entry that holds
         * this exact statistic object, compared by identity. It therefore depends on runtimeStats
         * still holding the objects the viewer displays.
         */
        private String getDestinationForStatistic(RuntimeDestinationStatistic statistic) {
            if(runtimeStats == null) {
                return "";
            }
            Iterator iter = runtimeStats.values().iterator();
            while (iter.hasNext()) {
                RuntimeJobStatistics jobStats = (RuntimeJobStatistics) iter.next();
                Map destStats = jobStats.getRealtimeStats();

                for (Iterator iterator = destStats.keySet().iterator(); iterator.hasNext();) {
                    URI destinationName = (URI) iterator.next();
                    if(destStats.get(destinationName) == statistic) {
                        return Formatter.formatPath(destinationName.getPath());
                    }
                }
            }
            // Reached when no cached map holds the statistic.
            return "Unknown";
        }
    }

    public ViewerSorter getSorter() {
        // Job rows sort by name; any other pair, such as two destination rows, sorts by toString.
        return new ViewerSorter() {
            public int compare(Viewer viewer, Object e1, Object e2) {
                if(e1 instanceof RuntimeJobStatistics && e2 instanceof RuntimeJobStatistics) {
                    RuntimeJobStatistics one = (RuntimeJobStatistics) e1;
                    RuntimeJobStatistics two = (RuntimeJobStatistics) e2;
                    return one.getJobName().compareTo(two.getJobName());
                }
                return e1.toString().compareTo(e2.toString());
            }
        };
    }

}
