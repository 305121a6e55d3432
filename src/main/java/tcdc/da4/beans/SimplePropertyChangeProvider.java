package tcdc.da4.beans;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;

import tcdc.da4.beans.job.PropertyChangeProvider;

/**
 * Base for beans that tell listeners of property changes. The listeners are not serialised; the
 * support object is made again on first use after a bean is read back.
 */
public class SimplePropertyChangeProvider implements PropertyChangeProvider, Serializable {

    private static final long serialVersionUID = 1L;

    private transient PropertyChangeSupport propertySupport;

    private PropertyChangeSupport getPropertySupport() {
        if (propertySupport == null)
            propertySupport = new PropertyChangeSupport(this);
        return propertySupport;
    }

    public void addPropertyChangeListener(PropertyChangeListener l) {
        getPropertySupport().addPropertyChangeListener(l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
        getPropertySupport().removePropertyChangeListener(l);
    }

    protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
        getPropertySupport().firePropertyChange(propertyName, oldValue, newValue);
    }

    protected void firePropertyChange(String propertyName, boolean oldValue, boolean newValue) {
        getPropertySupport().firePropertyChange(propertyName, oldValue, newValue);
    }
}
