/*
 * Builds the Windows share settings group shown inside the server options view. It is a two-column
 * grid holding one labelled text field, bound through the parent view's shared binding to the
 * configuration's WINSServer property.
 */
package tcdc.da4.console.gui.components.options;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;

import tcdc.da4.console.gui.controls.ControlFactory;
import tcdc.da4.console.gui.controls.ControlFactoryException;

public class CIFSSettings extends SettingsView {
    public CIFSSettings(Composite parent, ServerOptionsView view) {
        super(parent, "Windows Share Settings", view);
    }

    protected Control createContents(Composite parent) {
        Group content = new Group(parent, SWT.NONE);
        GridLayout layout = new GridLayout(2, false);
        content.setLayout(layout);

        ControlFactory ctrlFactory = ControlFactory.getDefault();
        try {
            // The property name must match the configuration's WINSServer accessors, which the
            // save action also reads. A factory failure stops building the form with an unchecked
            // exception.
            ctrlFactory.createLabelAndTextField(content, "WINS Server Address", parentView.getBinding(), "WINSServer", "The IP address of the 'Windows Internet Naming Service' server");
            return content;
        } catch (ControlFactoryException e) {
            throw new RuntimeException("Error creating form", e);
        }
    }
}
