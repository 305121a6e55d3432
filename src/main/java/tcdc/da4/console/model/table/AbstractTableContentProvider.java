/*
 * Holds the Subject model shared by table providers and passes observer registration and removal
 * on to that model. It also gives subclasses a helper that appends a left-aligned column of fixed
 * width, and a default of no sorter.
 */
package tcdc.da4.console.model.table;

import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

import tcdc.da4.util.Observer;
import tcdc.da4.util.Subject;
import tcdc.da4.util.SubjectException;

/**
 * Provide common operations/variables for implementors of {@link TableContentProvider}.
 *
 */
public abstract class AbstractTableContentProvider implements TableContentProvider {

    /**
     * Null when the no-argument constructor is used; the observer methods then do nothing instead
     * of throwing.
     */
    protected Subject model;



    public AbstractTableContentProvider() {
    }

    public AbstractTableContentProvider(Subject model) {
        this.model = model;
    }

    /**
     * Columns appear in call order, so the order of calls decides each column's index in the label
     * provider.
     */
    protected TableColumn addTableColumn(Table table, String columnText, int columnWidth) {
        TableColumn column = new TableColumn(table, SWT.LEFT);
        column.setText(columnText);
        column.setWidth(columnWidth);
        return column;
    }

    public void addObserver(Observer observer) throws SubjectException {
        if(model != null) {
            model.addObserver(observer);
        }
    }

    public void removeObserver(Observer observer) throws SubjectException {
        if(model != null) {
            model.removeObserver(observer);
        }
    }

    public ViewerSorter getSorter() {
        return null;
    }
}
