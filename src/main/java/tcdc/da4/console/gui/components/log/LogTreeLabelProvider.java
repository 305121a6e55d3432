/*
 * Gives each node of the job log tree its text: the description for Statistics and ListEntry, the
 * name for a NamedList, and the message for an exception in a cause chain.
 */
package tcdc.da4.console.gui.components.log;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

import tcdc.da4.beans.job.statistics.ListEntry;
import tcdc.da4.beans.job.statistics.NamedList;
import tcdc.da4.beans.job.statistics.Statistics;

/**
 * A label provider that knows how to format elements of the 
 * bean {@link tcdc.da4.beans.job.statistics.JobLog}
 * 
 *
 */
public class LogTreeLabelProvider extends LabelProvider {

	public LogTreeLabelProvider() {
		super();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.LabelProvider#getImage(java.lang.Object)
	 */
	@Override
	public Image getImage(Object element) {
		// TODO return the appropriate image
		return super.getImage(element);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.LabelProvider#getText(java.lang.Object)
	 */
	@Override
	public String getText(Object element) {
		if(element instanceof Statistics) {
			Statistics stats = (Statistics) element;
			return stats.getDescription();
			}
		else if(element instanceof NamedList) {
			return ((NamedList) element).getName();
			}
		else if(element instanceof ListEntry) {
			ListEntry listEntry = (ListEntry)element;
			String text = listEntry.getDescription();
			// The exception message is appended after a comma only when both the exception and its
			// message are non-null; for example, description copy and message disk full give copy,
			// disk full.
			if(listEntry.getException()!=null && 
					listEntry.getException().getMessage()!= null) {
				text += ", "+listEntry.getException().getMessage();
			}
			return text;
			}
		else if(element instanceof Exception) {
			Exception exception = (Exception) element;
			String message = exception.getMessage();
			// A null message becomes an empty label rather than falling back to toString.
			if(message != null) return message;
			else return "";
			
			}
		return super.getText(element);
	}

}
