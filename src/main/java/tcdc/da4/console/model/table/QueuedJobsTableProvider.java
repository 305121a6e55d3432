/*
 * Shows the jobs waiting in an OverviewModel's queue and adds an execution-time column to the base
 * job columns. getInput asks the model for the queued jobs, and the inherited
 * CollectionTypeContentProvider turns that collection into rows. The nested label provider renders
 * each Job by column, and JobViewerSorter orders the rows by name. One label provider instance is
 * created per table provider and returned on every call, so its date formatter is reused.
 */
package tcdc.da4.console.model.table;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.widgets.Table;

import tcdc.da4.beans.job.Job;
import tcdc.da4.beans.job.recurrence.Recurrence;
import tcdc.da4.beans.scheduling.SchedulingException;
import tcdc.da4.console.model.TableLabelProviderAdapter;
import tcdc.da4.server.interfaces.OverviewModel;
import tcdc.da4.util.Formatter;

public class QueuedJobsTableProvider extends AbstractJobTableProvider {

    private QueuedJobsLabelProvider provider = new QueuedJobsLabelProvider();
    private static final Logger log = Logger.getLogger(QueuedJobsTableProvider.class);

    public QueuedJobsTableProvider(OverviewModel model) {
        super(model);
    }

    public ITableLabelProvider getLabelProvider() {
        return provider;
    }

    /**
     * A SchedulingException is logged, and the input is then null.
     */
    public Object getInput() {
        try {
            return ((OverviewModel)model).getQueuedJobs();
        } catch (SchedulingException e) {
            log.error("Unable to get the queued jobs", e);            
        }
        return null;
    }

    /**
     * Four columns, indexed 0 to 3 in getColumnText below.
     */
    public void setupColumns(Table table)  {
        addTableColumn(table, "Job name", 100);
        addTableColumn(table, "Source(s)", 250);
        addTableColumn(table, "Destination(s)", 250);
        addTableColumn(table, "Execution time", 150);
    }

    private static class QueuedJobsLabelProvider extends TableLabelProviderAdapter {

        private DateFormat formatter;

        private QueuedJobsLabelProvider() {
            // Uses the date and time style of the default locale.
            this.formatter = SimpleDateFormat.getDateTimeInstance();
        }

        public String getColumnText(Object element, int columnIndex) {
            if(element instanceof Job) {
                Job job = (Job) element;
                switch(columnIndex) {
                    case 0:
                        return job.getJobName();
                    case 1:
                        return Formatter.getTextForRules(job);
                    case 2:
                        return Formatter.getTextForDestinations(job);
                    // Covers index 3, the execution time, and any higher index: it shows the next
                    // occurrence of the job's recurrence, or Unknown when there is no recurrence
                    // or no next date.
                    default:
                        Recurrence recurrence = job.getRecurrence();
                        if(recurrence != null) {
                            Calendar calendar = recurrence.nextOccurrence();
                            if(calendar != null) {
                                return formatter.format(calendar.getTime());
                            }
                        }
                        return "Unknown";
                }
            }
            // Elements that are not Jobs show their toString in every column.
            return element.toString();
        }
    }
    
    public ViewerSorter getSorter() {
        return new JobViewerSorter();
    }
}
