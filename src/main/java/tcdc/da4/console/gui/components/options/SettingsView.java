/*
 * Abstract base for the labelled groups inside the server options view. It keeps a reference to
 * that view so subclasses can reach its shared binding.
 */
package tcdc.da4.console.gui.components.options;

import common.presentation.PresentationFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

import tcdc.da4.console.gui.components.LabelledComposite;

/**
 * Labelled group of settings controls, shown within the server options view.
 */
public abstract class SettingsView extends LabelledComposite {
    protected ServerOptionsView parentView;


    /**
     * parentView is assigned before initialize(10) is called, so anything that call triggers can
     * already use it.
     */
    protected SettingsView(Composite parent, String labelText, ServerOptionsView parentView) {
        super(parent, SWT.NONE, labelText);
        this.parentView = parentView;
        initialize(10);
    }

    /**
     * Same widget background colour that ServerOptionsView gives its content.
     */
    protected Color getContentBackground() {
        return Display.getCurrent().getSystemColor(PresentationFactory.getPresentation().getWidgetBackground());
    }
}
