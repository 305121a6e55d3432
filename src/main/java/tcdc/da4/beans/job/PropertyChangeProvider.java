/*
 * Adding and removing PropertyChangeListeners on a type that publishes property changes.
 */
package tcdc.da4.beans.job;

import java.beans.PropertyChangeListener;

public interface PropertyChangeProvider
{
	public void addPropertyChangeListener(PropertyChangeListener l);
	
	public void removePropertyChangeListener(PropertyChangeListener l);
}
