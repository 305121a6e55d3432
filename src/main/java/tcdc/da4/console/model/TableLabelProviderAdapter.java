package tcdc.da4.console.model;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * A table label provider with no column images and the element's plain text in every column;
 * subclasses override getColumnText.
 */
public class TableLabelProviderAdapter extends LabelProvider implements ITableLabelProvider {

    public Image getColumnImage(Object element, int columnIndex) {
        return null;
    }

    public String getColumnText(Object element, int columnIndex) {
        return getText(element);
    }
}
