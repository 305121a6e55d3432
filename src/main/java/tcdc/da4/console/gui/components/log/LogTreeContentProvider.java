/*
 * Turns a JobLog into a tree for a JFace TreeViewer by answering child queries per element type. A
 * JobLog expands into its overall display values, a NamedList called Errors, and its
 * per-destination Statistics. Statistics and NamedList expand into their contents, and a ListEntry
 * with an exception expands into its cause chain. getElements reuses getChildren, and hasChildren
 * has to stay in step with the types that getChildren expands.
 */
package tcdc.da4.console.gui.components.log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

import tcdc.da4.beans.job.statistics.JobLog;
import tcdc.da4.beans.job.statistics.ListEntry;
import tcdc.da4.beans.job.statistics.NamedList;
import tcdc.da4.beans.job.statistics.Statistics;

public class LogTreeContentProvider implements ITreeContentProvider {

	public LogTreeContentProvider() {
		super();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#getChildren(java.lang.Object)
	 */
	public Object[] getChildren(Object parentElement) {
		if(parentElement instanceof JobLog) {
			JobLog log = (JobLog) parentElement;
			// Order of the children: display values first, then the Errors list, then one node per
			// destination statistics object.
			List list = getListFromObject(log.getOverallCompletionStatistics().getValuesForDisplay());
			list.add(new NamedList("Errors", log.getOverallCompletionStatistics().getErrors()));
			list.addAll(log.getStatisticsForDestinations());
			return list.toArray();
			}
		else if(parentElement instanceof Statistics) {
			Statistics stats = (Statistics) parentElement;
			return getListFromObject(stats.getValuesForDisplay()).toArray();
			}
		else if(parentElement instanceof NamedList) {
			NamedList list = (NamedList) parentElement;
			return list.getContent().toArray();
			}
		else if(parentElement instanceof ListEntry) {
			ListEntry entry = (ListEntry) parentElement;
			if(entry.getException() != null) {
				Throwable current = (Exception) entry.getException();
				List causes = new ArrayList();
				while(current != null) {
					// Causes without a message are skipped, but the walk still follows their
					// cause; for A (message) caused by B (no message) caused by C (message), the
					// children are A and C.
					if(current.getMessage() != null)
					causes.add(current);
					current = current.getCause();
				}
				return causes.toArray();
			}
			else return new Object[] { };
		}
		else if(parentElement instanceof Exception) {
			return new Object[] { };
		}
		else if(parentElement instanceof Collection) {
			return ((Collection) parentElement).toArray();
			}
		return new Object[] { };

	}

	/**
	 * Accepts a List as is or unwraps a NamedList's content; any other value, including null,
	 * yields a new empty list.
	 */
	private List getListFromObject(Object valuesForDisplay) {
		if(valuesForDisplay instanceof List)
			return (List) valuesForDisplay;
		else if(valuesForDisplay instanceof NamedList) 
			return ((NamedList)valuesForDisplay).getContent();
		return new ArrayList();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#getParent(java.lang.Object)
	 */
	public Object getParent(Object element) {
		return null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#hasChildren(java.lang.Object)
	 */
	public boolean hasChildren(Object element) {
		// A raw Collection or an Exception is not counted here, so such nodes show no expander
		// even though getChildren handles a Collection.
		boolean hasChildren = (element != null && 
				(element instanceof JobLog || 
		         element instanceof Statistics || 
		         element instanceof NamedList));
		boolean listEntryHasException = 
			(element instanceof ListEntry && 
					((ListEntry) element).getException() != null);
		return 
			hasChildren || listEntryHasException;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
	 */
	public Object[] getElements(Object inputElement) {
		// The roots are the input's children, so a JobLog input itself is not shown as a node.
		return getChildren(inputElement);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IContentProvider#dispose()
	 */
	public void dispose() {
		// noop

	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
	 */
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// noop
	}

}
