package tcdc.da4.console.gui.components;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * A text field control that will only allow numeric input.<br>
 * The text field control is constant with respect to numeric field, this is why
 * a class is used to declare the behaviour
 * 
 * @see Text
 */
public class NumericField extends Text implements VerifyListener {

    /**
     * Constructor.
     * 
     * @param parent
     *            the parent composite to add this control.
     * @param style
     *            the style type for this text field.
     */
    public NumericField(Composite parent, int style) {
        super(parent, style);
        // Have super class informed when the user enters data.
        super.addVerifyListener(this);
    }

    /**
     * Override the super class to ensure that the following is done:
     * <ul>
     * <li>Remove self from being listener of entered data events.</li>
     * </ul>
     * 
     * @see org.eclipse.swt.widgets.Widget#dispose()
     */
    public void dispose() {
        super.removeVerifyListener(this);
        super.dispose();
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.swt.events.VerifyListener#verifyText(org.eclipse.swt.events
     * .VerifyEvent)
     */
    public void verifyText(VerifyEvent e) {
        if ((e.text != null) && !e.text.equals(("")))

        // Create patterns to check for - will allow numerals or nothing
        {
            Pattern pattern = Pattern.compile("[0-9]*");
            Matcher matcher = pattern.matcher(e.text);
            e.doit = matcher.matches();

            // Have audible beep - if not a match
            if (!e.doit) {
                getDisplay().beep();
            }
        }

    }

    /**
     * Override the super class - to ignore check for sub classing -> hence
     * allowing sub classes.
     * 
     * @see org.eclipse.swt.widgets.Widget#checkSubclass()
     */
    protected void checkSubclass() {
    }
}
