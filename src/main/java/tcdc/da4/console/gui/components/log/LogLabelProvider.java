/*
 * Supplies list labels for log entries: a LogEntryIdentifier is shown through its toString, and
 * any other element falls back to the default JFace label.
 */
package tcdc.da4.console.gui.components.log;

import org.eclipse.jface.viewers.LabelProvider;

import tcdc.da4.server.interfaces.LogEntryIdentifier;

public class LogLabelProvider extends LabelProvider {

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.LabelProvider#getText(java.lang.Object)
	 */
	@Override
	public String getText(Object element) {
		if(element instanceof LogEntryIdentifier) {
			LogEntryIdentifier identifier = (LogEntryIdentifier) element;
			return identifier.toString();
		}
		return super.getText(element);
	}

}
