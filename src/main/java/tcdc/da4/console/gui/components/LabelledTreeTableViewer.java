package tcdc.da4.console.gui.components;

import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;

import tcdc.da4.console.model.table.AbstractTableContentProvider;

public class LabelledTreeTableViewer extends LabelledViewer {

	public LabelledTreeTableViewer(Composite parent, String labelText,
			AbstractTableContentProvider content) {
		super(parent, SWT.NONE, labelText, content);
	}
	
	@Override
	protected StructuredViewer createViewer(Composite parent) {
		TreeViewer tableTreeViewer = new TreeViewer(parent, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION);
		// Tree nodes are expanded up to 10 levels deep when input is set, so nested rows show
		// without the user expanding them.
		tableTreeViewer.setAutoExpandLevel(10);
		// setupColumns builds Table columns, so it fills a scratch table whose columns are copied
		// onto the tree; the same setupColumns serves both the flat and the tree viewer.
		Tree tree = tableTreeViewer.getTree();
		Table table = new Table(parent, SWT.NONE);
		contentProvider.setupColumns(table);
		for (TableColumn column : table.getColumns()) {
			TreeColumn treeColumn = new TreeColumn(tree, column.getStyle());
			treeColumn.setText(column.getText());
			treeColumn.setWidth(column.getWidth());
		}
		table.dispose();
		tree.setHeaderVisible(true);
		return tableTreeViewer;
	}

}
