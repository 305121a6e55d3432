/*
 * Builds the email notification group of the server options view as a two-column grid of label and
 * control pairs. Each control is created by the default control factory and tied by property name
 * to the parent view's shared binding. Values therefore move between these widgets and the same
 * Configuration object that the save action sends to the server. Any factory failure stops
 * building the form with an unchecked exception.
 */
package tcdc.da4.console.gui.components.options;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;

import tcdc.da4.console.gui.controls.ControlFactory;
import tcdc.da4.console.gui.controls.ControlFactoryException;

/**
 * Email notification settings:
 * SMTP server address text field,
 * recipient email address text field,
 * notification type and whether detailed traces are included in reports.
 */
public class EmailSettingsView extends SettingsView {
    public EmailSettingsView(Composite parent, ServerOptionsView view) {
        super(parent, "Email Notification Settings", view);
    }

    protected Control createContents(Composite parent) {
        Group content = new Group(parent, SWT.NONE);
        GridLayout layout = new GridLayout(2, false);
        content.setLayout(layout);

        ControlFactory ctrlFactory = ControlFactory.getDefault();
        try {
            ctrlFactory.createLabelAndTextField(content, "SMTP Server address", parentView.getBinding(), "smtpServer", "The hostname or IP address of the mail server. This must be an SMTP server");
            ctrlFactory.createLabelAndTextField(content, "Recipient address", parentView.getBinding(), "recipient", "The email address that you wish to send backup reports to");
            // The radio buttons are built from the three labels of getOptions, in the order they
            // are returned.
            ctrlFactory.createLabelAndRadioButtonFields(content, "Notification type", getOptions(), parentView.getBinding(), "notificationType", false);

			// SWT.CHECK makes this a checkbox rather than a push button, bound to the
			// includeExceptions property.
			ctrlFactory.createLabelAndButtonField(
					content,
					"Include detailed traces in report?",
					SWT.CHECK,
					parentView.getBinding(),
					"includeExceptions",
					"Check this if you want to see detailed stack traces in the backup reports. This can be useful for debugging. This option is normally disabled.");            

            return content;
        } catch (ControlFactoryException e) {
            throw new RuntimeException("Error creating form", e);
        }
    }

    private String[] getOptions() {
        return new String[]{"Never", "Only upon warning or error", "Always"};
    }

}
