package tcdc.da4.console.gui.controls;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.widgets.Control;

/**
 * Keeps one control per property name; subclasses supply the bound object through
 * getObjectContainingField.
 */
public abstract class AbstractControlBinding implements ControlBinding {
    private Map<String,Control> properties = new HashMap<String,Control>();
    
    public void modified() { }
    
    public void rememberPropertyBinding(String propertyName, Control control) {
        Object obj = properties.get(propertyName);
        // A property can be bound only once; binding the same name again throws instead of
        // replacing the control.
        if (obj != null) {
            throw new RuntimeException("The property " + propertyName + " is already bound to " + obj);
        }
        properties.put(propertyName, control);
    }
    
    public Map boundProperties() {
        // This is the live map, so the factory sees every binding made after this call.
        return properties;
    }
    
    /**
     * Get the value formatted as a string for the given property, so that it 
     * can be used to set the text field or label on the UI.  By default this
     * calls the value's toString method, subclasses may override this as required
     */
    public String getFormattedValueFor(String propertyName, Object propertyValue) {
        // propertyValue must not be null here, or toString throws NullPointerException.
        return propertyValue.toString();
    }
    
    /**
     * Called before a value is set on the object.  This invites an opportunity 
     * for the value to be changed, such as a date having a time of day added to it,
     * or a time of day may have the date portion of the date added, or for being set
     * to midnight.
     */
    public Object beforeSetOnObject(String propertyName, Object value) {
        return value;
    }
}
