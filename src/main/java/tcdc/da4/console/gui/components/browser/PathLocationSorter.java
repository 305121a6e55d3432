/*
 * Sorts directories before files, because the viewer orders by category first (1 before 2);
 * elements that are not entries use the default category.
 */
package tcdc.da4.console.gui.components.browser;

import org.eclipse.jface.viewers.ViewerSorter;

import tcdc.common.beans.device.Entry;

public class PathLocationSorter extends ViewerSorter {
    
    public int category(Object element) {
        if(element instanceof Entry)
        {
            Entry entry = (Entry) element;
            return ((entry.isDirectory()) ? 1 : 2);
        }
        else
        	return super.category(element);
    }
}
