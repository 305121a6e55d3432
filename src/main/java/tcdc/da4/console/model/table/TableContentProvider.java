package tcdc.da4.console.model.table;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.widgets.Table;

import tcdc.da4.util.Subject;

/**
 * Interface for controlling the content for a SWT table.  Uses a {@link tcdc.da4.util.Subject}
 * for the connection to observers.
 *
 */
public interface TableContentProvider extends Subject {

    /**
     * Retrieve the data to use for input to the content loader.
     *
     * @return the data to input to the {@link IStructuredContentProvider}
     *
     */
    public Object getInput();

    /**
     * Sets up the columns for the table.
     *
     * @param table - the table currently in use
     */
    public void setupColumns(Table table);

    /**
     * Retrieve the {@link ITableLabelProvider} used in conjunction with
     * the {@link IStructuredContentProvider}.
     * 
     * @return the {@link ITableLabelProvider} to pair with the provider
     */
    public ITableLabelProvider getLabelProvider();

    /**
     * Retrieve the content provider used to provide the structure of the elements for
     * the table viewer.
     *
     * @return the content provider for the table
     * @see tcdc.da4.console.model.table.CollectionTypeContentProvider
     */
    public IStructuredContentProvider getContentProvider();

}
