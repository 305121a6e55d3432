/*
 * Converts a Collection input into the array of table rows; it keeps no state, so dispose and
 * inputChanged do nothing.
 */
package tcdc.da4.console.model.table;

import java.util.Collection;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class CollectionTypeContentProvider implements IStructuredContentProvider {

    public Object[] getElements(Object content) {
        if (content instanceof Collection) {
            // Rows follow the collection's iteration order until a sorter reorders them.
            return ((Collection) content).toArray();
        }
        // Any other input type is rejected with a RuntimeException that names its class and value.
        throw new RuntimeException("Dont know how to turn content type " + content.getClass().getName() + " (" + content + ") into an array");
    }

    public void dispose() {
    }

    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
    }
}
