package tcdc.da4.console.gui.controls;

import java.util.Map;

import org.eclipse.swt.widgets.Control;

/**
 * Contains the information required to bind an object to 
 * a series of SWT components, such as Text fields, Sliders,
 * Buttons, etc.  
 * 
 * An object can be bound to control in both a view->object 
 * or object->view way
 *
 */
public interface ControlBinding {
    /**
     * The object whose properties the factory reads and writes by name.
     */
    public Object getObjectContainingField();
    /**
     * Called by the factory after a control-driven change has been written to the object.
     */
    public void modified();

    /** The property field is set in the object via reflection
     *  the object is provided by the implementation.
     */
    public void rememberPropertyBinding(String propertyField,
            Control control);
    
    /**
     * Maps each property name to its Control; a radio button set is bound through its Group, not
     * the buttons.
     */
    public Map boundProperties();

    /**
     * Given the propertyName, format the property value
     * as a string.  This allows different formatting for
     * each property.
     */
    public String getFormattedValueFor(String propertyName, Object propertyValue);

    
    /**
     * Called before a value is set on the object, so that
     * any last second modification to a value may be made.
     */
    public Object beforeSetOnObject(String propertyName, Object value);

}
