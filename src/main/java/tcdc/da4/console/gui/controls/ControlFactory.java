/*
 * Builds SWT labels, text, numeric and password fields, buttons, sliders and radio groups, and
 * ties each one to a named property of an object held by a ControlBinding. Each created control is
 * registered with the binding under its property name, and a listener on the control calls
 * safeSetPropertyOnObject. That method finds the property whose registered control matches the
 * event source, reads the control's value and writes it to the object through the Cloner.
 * fromObjectToView works the other way, and sets the shared ignoreChangeEvents flag while it runs
 * so the listeners fired by its own updates do not write values back. getDefault hands out one
 * lazily created instance.
 */
package tcdc.da4.console.gui.controls;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.swt.widgets.Text;

import tcdc.common.util.Cloner;
import tcdc.common.util.ClonerImpl;
import tcdc.da4.console.gui.components.NumericField;

/**
 * This provides a relatively painless way to create various controls.
 * It supports text, numeric, password, button, slider and radio button fields.
 * <br>
 * Any field has the expectation that the name of the field will follow the Java
 * convention for getFieldName and setFieldName.<br>
 */
public class ControlFactory {
    /**
     * Scale.setData keys: this one holds the Label that shows the currently selected value next to
     * the slider.
     */
    private static final String SLIDER_FEEDBACK_LABEL = "feedback";
    /**
     * Scale.setData key for the ArrayList of slider values, indexed by the scale's integer
     * selection.
     */
    private static final String SLIDER_VALUES = "slidervalues";
    
    private static final Logger log = Logger.getLogger(ControlFactory.class);
    private static ControlFactory factory;

    /**
     * While true, safeSetPropertyOnObject and the radio and scale listeners do nothing. It is set
     * only for the duration of fromObjectToView.
     */
    private boolean ignoreChangeEvents = false;
    /**
     * Reads and writes named properties on the object returned by
     * binding.getObjectContainingField().
     */
    private Cloner cloner = new ClonerImpl();
    
    /**
     * Instances come from getDefault or from subclasses.
     */
    protected ControlFactory() { }

    // ---------------------------------------------------------------
    // Label and text field methods
    // ---------------------------------------------------------------

    public Text createLabelAndTextField(Composite parent, String labelText,
                ControlBinding binding, String fieldOnObject, String toolTipText) 
        throws ControlFactoryException {
        // The label is created before the field so it comes first in the parent's layout order.
        createLabel(parent, labelText);
        return createTextField(parent, SWT.NONE, binding, fieldOnObject, toolTipText);
    }

    public Text createLabelAndNumericField(Composite parent, String labelText, 
                ControlBinding binding, String fieldOnObject, String toolTipText) 
        throws ControlFactoryException {
        createLabel(parent, labelText);
        return createNumericField(parent, SWT.NONE, binding, fieldOnObject, toolTipText);
    }

    public Text createLabelAndPasswordField(Composite parent, String labelText,
                ControlBinding binding, String fieldOnObject, String toolTipText) 
        throws ControlFactoryException {
        createLabel(parent, labelText);
        // SWT.PASSWORD is combined with SINGLE and BORDER inside createTextField.
        return createTextField(parent, SWT.PASSWORD, binding, fieldOnObject, toolTipText);
    }

    public Button createLabelAndButtonField(Composite parent, String labelText,
                int style, ControlBinding binding, String fieldOnObject, String toolTipText) {
        createLabel(parent, labelText);
        // The binding may be null here, and createButtonField then leaves the button unbound.
        return createButtonField(parent, style, binding, fieldOnObject, toolTipText);
    }
    
    public Scale createLabelAndSlider(Composite parent, String labelText, Collection sliderValues,
            ControlBinding binding, String fieldOnObject, String toolTipText) {
        createLabel(parent, labelText);
        // sliderValues is copied in order, and its positions become the slider's stops.
        return createSlider(parent, sliderValues, binding, fieldOnObject, toolTipText);
    }
    
    public Composite createLabelAndRadioButtonFields(Composite parent, String label, final String[] options,
            final ControlBinding binding, final String fieldOnObject, boolean horizontal) {

        createLabel(parent, label);
        Composite radioButtons = createRadioButtons(parent, options, binding, fieldOnObject, horizontal);
        return radioButtons;
    }
    
    private Composite createRadioButtons(Composite parent, final String[] options, final ControlBinding binding,
            final String fieldOnObject, boolean horizontal) {
        // One Group holds every option. The Group is registered under fieldOnObject rather than
        // the individual buttons, and controlMatches maps a radio event back to it.
        Group grpContainer = new Group(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.horizontalSpacing = 8;
        if (horizontal) {
            // With horizontal set, the options sit in a single row with one column per option.
            layout.numColumns = options.length;
        }
        else {
            layout.numColumns = 1;
        }
        grpContainer.setLayout(layout);
        for (int index = 0; index < options.length; index++) {
            Button button = new Button(grpContainer, SWT.RADIO | SWT.LEFT);
            button.setText(options[index]);
            // The option's index is stored as the button data, and getPropertyFromControl returns
            // this Integer. Choosing the third option therefore writes 2 to the property, not the
            // option text.
            button.setData(new Integer(index));
            button.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    if (!ignoreChangeEvents) {
                        Control control = (Control) e.getSource();
                        safeSetPropertyOnObject(binding, control);
                    }
                }
            });
        }
        
        // rememberPropertyBinding throws if fieldOnObject is already bound for this binding.
        binding.rememberPropertyBinding(fieldOnObject, grpContainer);
        return grpContainer;
    }

    // ---------------------------------------------------------------
    // Different control type construction
    // ---------------------------------------------------------------
    
    /**
     * @todo allow the labels for the slider values to be generated, not just data values
     */
    private Scale createSlider(Composite parent, Collection sliderValues, final ControlBinding binding,
            final String fieldOnObject, String toolTipText) {
        // The two-column container places the scale and its feedback label side by side.
        Composite scaleContainer = new Composite(parent, SWT.NONE);
        scaleContainer.setLayout(new GridLayout(2,false));
        Scale scale = new Scale(scaleContainer, SWT.NONE);
        final Label feedback = new Label(scaleContainer, SWT.NONE);

        // Scale positions can only be ints, so position 0 stands for the first slider value. With
        // values [5, 10, 15, 20], minimum is 0 and maximum is 3.
        int minimum = 0; // Since the min and max selection must be Integers, this is the index into the sliderValues array
        int maximum = sliderValues.size() - 1;
        
        scale.setToolTipText(toolTipText);
        scale.setMinimum(minimum);
        scale.setIncrement(1);
        scale.setMaximum(maximum);
        // With maximum 3, the start position is 0 + 3/2 = 1 under integer division, which selects
        // 10. The feedback label stays empty until the user moves the slider or fromObjectToView
        // runs.
        scale.setSelection(scale.getMinimum() + (scale.getMaximum() / 2));
        scale.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // The values are copied into an ArrayList so getPropertyFromControl can fetch one by
        // selection index.
        scale.setData(SLIDER_VALUES, new ArrayList(sliderValues));
        scale.setData(SLIDER_FEEDBACK_LABEL, feedback);
        if (log.isDebugEnabled()) 
            log.debug("Created slider with Minimum = " + minimum + ", Maximum = " + maximum);

        scaleContainer.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        binding.rememberPropertyBinding(fieldOnObject, scale);
        scale.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                if (!ignoreChangeEvents) {
                    Control control = (Control) e.getSource();
                    Object value = safeSetPropertyOnObject(binding, control);
                    // The feedback label shows the value read from the slider, before any change
                    // made by beforeSetOnObject, formatted by the binding.
                    setValueOnScaleFeedbackLabel(feedback, binding, fieldOnObject, value);
                }
            }
        });
        return scale;
    }

    /**
     * Scans every bound property for the one whose control matches the event source. It reads that
     * control's value, passes it through beforeSetOnObject, writes it, calls modified and returns
     * the value as it was read. It returns null when events are ignored, when no control matches,
     * or when writing fails. A failure is logged and the scan carries on.
     */
    protected Object safeSetPropertyOnObject(ControlBinding binding, Control controlCausingEvent) {
        if (ignoreChangeEvents) return null;
        Iterator iter = binding.boundProperties().keySet().iterator();
        while (iter.hasNext()) {
            String propertyName = (String) iter.next();
            // boundProperties is fetched again here instead of reusing the map from the previous
            // line; with AbstractControlBinding both are the same map.
            Control controlForProperty = (Control) binding.boundProperties().get(propertyName);
            if (controlMatches(controlForProperty, controlCausingEvent)) {
                try {
                    Object propertyFromControl = getPropertyFromControl(controlCausingEvent);
                    setPropertyOnObject(binding, propertyName, binding.beforeSetOnObject(propertyName, propertyFromControl));
                    binding.modified();
                    // Returns the value taken from the control, not the one changed by
                    // beforeSetOnObject.
                    return propertyFromControl;
                } 
                catch (ControlFactoryException e) {
                    log.error("Unable to set the property " + propertyName + " on object " + binding.getObjectContainingField(), e);
                }
            }
        }
        
        if (log.isEnabledFor(Level.WARN)) {
            log.warn("Didn't change any object due to the event from control " + controlCausingEvent + ", because I couldn't find that control in the binding");
        }
        return null;
    }

    /**
     * Controls are compared with equals after radio buttons are replaced by their Group.
     */
    private boolean controlMatches(Control controlForProperty, Control controlCausingEvent) {
        // Radio buttons inside a Group are bound through the Group,
        // so the event source is replaced by its parent Group
        if (controlCausingEvent instanceof Button) {
            Button button = (Button) controlCausingEvent;
            // Only radio buttons directly inside a Group are redirected. A radio button with any
            // other parent must be bound on its own.
            if (((button.getStyle() & SWT.RADIO) != 0) && button.getParent() instanceof Group) {
                controlCausingEvent = button.getParent();
            }
        }
        
        return controlForProperty.equals(controlCausingEvent);
    }

    private Button createButtonField(Composite parent, int style,
            final ControlBinding binding, final String fieldOnObject,
            String toolTipText) {
        Button button = new Button(parent, style);
        button.setToolTipText(toolTipText);
        if (binding != null) {
            createButtonBinding(binding, fieldOnObject, button);
        }
        return button;
    }

    protected Text createTextField(Composite parent, int style,
            final ControlBinding binding, final String fieldOnObject, String toolTipText) throws ControlFactoryException {
        // The caller's style bits are kept and single-line and border styles are always added.
        Text text = new Text(parent, style | SWT.SINGLE | SWT.BORDER);
        text.setToolTipText(toolTipText);
        return setLayoutAndBinding(binding, fieldOnObject, text);
    }
    
    protected NumericField createNumericField(Composite parent, int style,
            final ControlBinding binding, final String fieldOnObject, String toolTipText) throws ControlFactoryException {
        NumericField text = new NumericField(parent, style | SWT.SINGLE | SWT.BORDER);
        text.setToolTipText(toolTipText);
        // The cast holds because setLayoutAndBinding returns the same NumericField it was given.
        return (NumericField) setLayoutAndBinding(binding, fieldOnObject, text);
    }
    
    private Text setLayoutAndBinding(final ControlBinding binding, final String fieldOnObject, Text text) {
        // Every text field fills its cell horizontally, whether or not it is bound.
        text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        if (binding != null) {
            createTextBinder(binding, fieldOnObject, text);
        }
        return text;
    }

    private void createButtonBinding(final ControlBinding binding,
            final String fieldOnObject, Button button) {
        button.addSelectionListener(new SelectionListener() {
            public void widgetDefaultSelected(SelectionEvent e) {
                // Default selection, such as pressing Enter on the button, is treated the same as
                // a normal selection.
                widgetSelected(e);
            }
            public void widgetSelected(SelectionEvent e) {
                Button button = (Button)e.getSource();
                safeSetPropertyOnObject(binding, button);
            }
        });
        binding.rememberPropertyBinding(fieldOnObject, button);
    }

    private void createTextBinder(final ControlBinding binding,
            final String accessorBaseName, Text text) {
        // Modify events fire on every edit and on every setText, so each keystroke writes the
        // property. Writes caused by fromObjectToView are blocked by ignoreChangeEvents.
        text.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                Text t = (Text)e.getSource();
                safeSetPropertyOnObject(binding, t);
            }
        });
        binding.rememberPropertyBinding(accessorBaseName, text);
    }

    protected void createLabel(Composite parent, String text) {
        Label label = new Label(parent, SWT.NONE);
        label.setText(text);
        // Labels are right-aligned in their cell so they sit next to the field that follows them.
        label.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
    }
    
    // ---------------------------------------------------------------
    // View<->Object binding methods
    // ---------------------------------------------------------------

    public void fromObjectToView(ControlBinding binding) throws ControlFactoryException {
        // Pushes every bound property from the object into its control, using setPropertyOnControl
        // for the control-specific handling.
        Map properties = binding.boundProperties();
        Iterator iter = properties.keySet().iterator();
        // The flag must be raised before any control is changed, otherwise each setText or
        // setSelection would write straight back to the object. The finally block clears it even
        // when a property fails.
        ignoreChangeEvents = true;
        try {
            while (iter.hasNext()) {
                String keyName = (String) iter.next();
                Control control = (Control) properties.get(keyName);
                Object propertyValue = getPropertyFromObject(binding.getObjectContainingField(), keyName);
                setPropertyOnControl(control, binding, keyName, propertyValue);
            }
        }
        finally {
            ignoreChangeEvents = false;
        }
    }

    /**
     * Unlike safeSetPropertyOnObject, this loop does not call beforeSetOnObject or modified. The
     * first failure stops it, so properties written before the failure keep their new values.
     */
    public void fromViewToObject(ControlBinding binding) throws ControlFactoryException {
        Map properties = binding.boundProperties();
        Iterator iter = properties.keySet().iterator();
        while (iter.hasNext()) {
            String keyName = (String) iter.next();
            Control control = (Control) properties.get(keyName);
            Object propertyValue = getPropertyFromControl(control);
            setPropertyOnObject(binding, keyName, propertyValue);
        }
    }

    /** 
     * Convenience method to set the property on the object, which
     * is found in the given binding
     */
    public void setPropertyOnObject(
            ControlBinding binding, String keyName, Object propertyValue) throws ControlFactoryException {
        try {
            // Any exception from the Cloner is wrapped in a ControlFactoryException.
            cloner.setPropertyOnObject(binding.getObjectContainingField(), keyName, propertyValue);
        } catch (Exception e) {
            throw new ControlFactoryException("Unable to set the fields on the object", e);
        }
    }

    private Object getPropertyFromControl(Control control) throws ControlFactoryException {
        if (control instanceof Text) {
            return ((Text)control).getText();
        }
        else if (control instanceof Scale) {
            Scale scale = (Scale)control;
            if (scale.getData(SLIDER_VALUES) == null)
                throw new ControlFactoryException("The slider value has no associated data array");
            ArrayList values = (ArrayList) scale.getData(SLIDER_VALUES);
            // The selection is used directly as a list index. With [5, 10, 15, 20] and selection
            // 1, the method returns 10.
            int index = ((Scale)control).getSelection(); // minimum selection (0) corresponds to the first element, plus one, etc.
            return values.get(index);
        }
        else if (control instanceof Button) {
            Button button = (Button)control;
            // A radio button carrying data returns its Integer index. Check boxes, toggles and
            // plain buttons return their selection state as a Boolean.
            if (((button.getStyle() & SWT.RADIO) != 0) && button.getData() != null) {
                return button.getData();
            }
            else {
                return new Boolean(button.getSelection());
            }
        }
        else {
            throw new ControlFactoryException("Don't know how to get a property from a control of type " + control.getClass());
        }
    }

    /* Sets the value of an SWT Control object from the properties found on 
     * the underlying object.  For example, when a <code>Text</code>
     * is encountered, the formatted value of the given field is set on the
     * text, for <code>Scale</code> controls the matching slider value
     * is selected.
     */
    public void setPropertyOnControl(Control control, ControlBinding binding,
            String propertyName, Object propertyValue) throws ControlFactoryException {
        // A NumericField is handled by the Text branch because createNumericField passes it
        // through the Text path.
        if (control instanceof Text) {
            setPropertyOnText(binding, control, propertyName, propertyValue);
        }
        else if (control instanceof Group) {
            setPropertyOnGroup(control, propertyValue);
        }
        else if (control instanceof Button) {
            // A null value is logged and skipped for buttons. For text fields it is shown as an
            // empty string instead.
            if (propertyValue == null) {
                log.warn("Cannot use null from property " + propertyName + " to set the value for a button");
            }
            else {
                setPropertyOnButton(control, propertyValue);
            }
        }
        else if (control instanceof Scale) {
            setPropertyOnScale(control, binding, propertyName, propertyValue);
        }
        else {
            throw new ControlFactoryException("Don't know how to set a field on control of type " + control.getClass());
        }
    }
    
    /**
     * Selects the radio button whose index equals the numeric value and deselects all the others.
     * It expects every child to be a Button, as createRadioButtons builds them.
     */
    private void setPropertyOnGroup(Control control, Object propertyValue) throws ControlFactoryException {
        Group group = (Group) control;
        // Number values correspond to the Integer id values
        if (! (propertyValue instanceof Number)) {
            throw new ControlFactoryException("Unable to set the property " + propertyValue + " onto the group, only Numbers are supported");
        }
        Number number = (Number) propertyValue;
        int position = number.intValue();
        // Negative values are clamped to 0, which selects the first option.
        if (position < 0) {
            log.warn("Negative positions are not supported for Group controls (so Im using 0), the property value is " + position);
            position = 0;
        }
        // A value above the child count is clamped to the count itself. With 3 buttons, a value of
        // 7 becomes 3, which matches no index from 0 to 2, so every button ends up deselected.
        if (position > group.getChildren().length) {
            log.warn("The group only has " + group.getChildren().length + " children, so a position of  " + position + " is invalid, using " + group.getChildren().length + " instead");
            position = group.getChildren().length;
        }
        for (int index = 0; index < group.getChildren().length; index++) {
            Button radio = (Button) group.getChildren()[index];
            radio.setSelection(index == position);
        }
    }
    
    private void setPropertyOnText(ControlBinding binding, Control control, String propertyName, Object propertyValue) {
        Text text = (Text)control;
        String newValue = (propertyValue != null) ? binding.getFormattedValueFor(propertyName, propertyValue) :  "";
        log.debug("Setting text field (hash " + text.hashCode() + ") '" + propertyName + "' -> " + text + " to new value " + newValue + " (it has value " + text.getText() + ")");
        // setText is skipped when the text is unchanged, which avoids a needless modify event.
        if (!text.getText().equals(newValue)) {
            text.setText(newValue);
        }
    }
    
    /**
     * Moves the scale to the position of the first slider value that equals the property value and
     * shows that value in the feedback label.
     */
    private void setPropertyOnScale(Control control, ControlBinding binding, String propertyName, Object propertyValue) throws ControlFactoryException {

        if (control.getData(SLIDER_VALUES) == null) 
            throw new ControlFactoryException("The Scale control has no associated data collection");
        
        if (control.getData(SLIDER_FEEDBACK_LABEL) == null) 
            throw new ControlFactoryException("The Scale control has no associated feedback label");
            
        final Collection sliderValues = (Collection) control.getData(SLIDER_VALUES);
        Label feedback = (Label) control.getData(SLIDER_FEEDBACK_LABEL);
        Scale scale = (Scale) control;
        int selectionIndex = 0;
        boolean found = false;
        Iterator iter = sliderValues.iterator();
        while (iter.hasNext()) {
            Object element = iter.next();

            boolean areEqual = compareElementToPropertyValue(propertyValue, element);
            if (areEqual) {
                found = true;
                scale.setSelection(selectionIndex);
                setValueOnScaleFeedbackLabel(feedback, binding, propertyName, propertyValue);
                break;
            }
            selectionIndex++;
        }
        // When no slider value matches, the scale's position is left as it was, but the label
        // shows the first slider value. An empty collection makes next() throw.
        if (!found) {
            setValueOnScaleFeedbackLabel(feedback, binding, propertyName, sliderValues.iterator().next());
        }
        
    }
    
    private void setValueOnScaleFeedbackLabel(Label feedback, ControlBinding binding, String propertyName, Object propertyValue) {
        String text = binding.getFormattedValueFor(propertyName, propertyValue);
        feedback.setText(text);
        // The parent is laid out again so the label resizes to fit its new text.
        feedback.getParent().layout(true);
    }

    private boolean compareElementToPropertyValue(Object propertyValue, Object element) {
        boolean areEqual;
        // Deal with numbers of different types matching
        if (element instanceof Number && propertyValue instanceof Number) {
            long lhs = ((Number)element).longValue();
            long rhs = ((Number)propertyValue).longValue();
            areEqual = (lhs == rhs);
        }
        else {
            areEqual = element.equals(propertyValue);
        }
        return areEqual;
    }
    
    private void setPropertyOnButton(Control control, Object propertyValue) throws ControlFactoryException {
        // Only Boolean values can set a button's selection, and anything else raises an exception.
        if (propertyValue instanceof Boolean) {
            Boolean value = (Boolean) propertyValue;
            Button button = (Button)control;
            button.setSelection(value.booleanValue());
        } else {
            throw new ControlFactoryException("Unable to set selection field on button, don't know how to use value " + propertyValue);
        }
    }

    private Object getPropertyFromObject(Object object, String propertyName) throws ControlFactoryException {
        try {
            return cloner.getPropertyFromObject(object, propertyName); 
        } catch (Exception e) {
            throw new ControlFactoryException("Unable to get property " + propertyName + " from " + object, e);
        }
    }
    
    // ---------------------------------------------------------------
    // Factory methods
    // ---------------------------------------------------------------

    public static ControlFactory getDefault() {
        // The instance is created on the first call and shared by all later callers, along with
        // its ignoreChangeEvents flag.
        if (factory == null) {
            factory = createFactory();
        } 
        return factory;
    }

    private static ControlFactory createFactory() {
        return new ControlFactory();
    }

    // ---------------------------------------------------------------
    // Helper Methods
    //
    // Provides helper methods to simply the writing of the UI code.
    // ---------------------------------------------------------------

    public Collection<Integer> getValues(int from, int to) {
        Collection <Integer> values = new ArrayList<Integer>();
        // Both ends are included, so getValues(1, 5) yields [1, 2, 3, 4, 5]. If from is greater
        // than to, the result is empty.
        for (int index = from; index <= to; index++) {
            values.add(index);
        }
        return values;
    }
    
    
    
}
