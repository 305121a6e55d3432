package tcdc.da4.console.gui.components;

import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TableTreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;

import tcdc.da4.console.model.table.AbstractTableContentProvider;

public class LabelledTreeTableViewer extends LabelledViewer {

	public LabelledTreeTableViewer(Composite parent, String labelText,
			AbstractTableContentProvider content) {
		super(parent, SWT.NONE, labelText, content);
	}
	
	@Override
	protected StructuredViewer createViewer(Composite parent) {
		TableTreeViewer tableTreeViewer = new TableTreeViewer(parent, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION);
		// Tree nodes are expanded up to 10 levels deep when input is set, so nested rows show
		// without the user expanding them.
		tableTreeViewer.setAutoExpandLevel(10);
		// Columns go onto the Table inside the TableTree, so the same setupColumns serves both the
		// flat and the tree viewer.
		Table table = tableTreeViewer.getTableTree().getTable();
		contentProvider.setupColumns(table);
		table.setHeaderVisible(true);
		return tableTreeViewer;
	}

}
