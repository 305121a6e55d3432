/*
 * Base for job tables: it supplies a JobLabelProvider for cell text, a
 * CollectionTypeContentProvider that turns a Collection input into rows, and three left-aligned
 * columns for job name, source and destination.
 */
package tcdc.da4.console.model.table;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.widgets.Table;

import tcdc.da4.console.model.JobLabelProvider;
import tcdc.da4.util.Subject;

public abstract class AbstractJobTableProvider extends AbstractTableContentProvider {

    public AbstractJobTableProvider(Subject model) {
        super(model);
    }

    public ITableLabelProvider getLabelProvider() {
        return new JobLabelProvider();
    }



    public IStructuredContentProvider getContentProvider() {
        return new CollectionTypeContentProvider();
    }

    public void setupColumns(Table table)  {
        addTableColumn(table, "Job name", 100);
        addTableColumn(table, "Source", 250);
        addTableColumn(table, "Destination", 250);
    }

    /**
     * Returns no input by default; subclasses override this to fetch their job collection from the
     * model.
     */
    public Object getInput() {
        return null;
    }
}
