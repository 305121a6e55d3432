/*
 * Labelled viewer whose content is a multi-select, bordered, full-row-selection table with visible
 * headers; the content provider creates its columns before the viewer is returned.
 */
package tcdc.da4.console.gui.components;

import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;

import tcdc.da4.console.model.table.AbstractTableContentProvider;

public class LabelledTableView extends LabelledViewer {

	public LabelledTableView(Composite parent, String labelText,
			AbstractTableContentProvider content) {
		super(parent, SWT.NONE, labelText, content);
	}

	
	@Override
	protected StructuredViewer createViewer(Composite parent) {
		TableViewer tableViewer = new TableViewer(content, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION);
		Table table = tableViewer.getTable();
		contentProvider.setupColumns(table);
		table.setHeaderVisible(true);	
		return tableViewer;
	}
	
	public Table getTable() {
		return getTableViewer().getTable();
	}
	
	protected TableViewer getTableViewer() {
		// The cast holds because createViewer above always returns a TableViewer; a subclass
		// returning another viewer type would break getTable.
		return (TableViewer) getStructuredViewer();
	}

}
