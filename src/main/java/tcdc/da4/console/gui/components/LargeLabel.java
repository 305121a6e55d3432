package tcdc.da4.console.gui.components;

import common.presentation.PresentationFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * This class allows for a large label to be defined.
 */
public class LargeLabel extends Composite implements Spinner {
    CLabel heading;
    ProgressSpinner spinner;

    /**
     * Constructor using the default font size.
     */
    public LargeLabel(final Composite parent, final String label) {
        this(parent, label, 20);
    }

    /**
     * Constructor.
     */
    public LargeLabel(final Composite parent, final String label, final int fontSize) {
        super(parent, SWT.NONE);

        setLayout(new FormLayout());

        heading = new CLabel(this, SWT.NONE);
        heading.setText(label);
        setFontSize(fontSize);
        // Add data to label
        FormData data = new FormData();
        data.left = new FormAttachment(0, 0);
        data.top = new FormAttachment(0, 0);
        heading.setLayoutData(data);

        // Colors
        // - Use the large label color scheme.
        setTextForeground(Display.getCurrent().getSystemColor(
                PresentationFactory.getPresentation().getLargeLabelForeground()));
        setTextBackground(Display.getCurrent().getSystemColor(
                PresentationFactory.getPresentation().getLargeLabelBackground()));
        setBackground(Display.getCurrent().getSystemColor(
                PresentationFactory.getPresentation().getLargeLabelBackground()));

        // Spinner
        spinner = new ProgressSpinner(this, SWT.NONE);
        // Set the color of the of background of the spinner.
        spinner.setBackground(Display.getCurrent().getSystemColor(
                PresentationFactory.getPresentation().getLargeLabelBackground()));
        // Add layout to spinner
        data = new FormData();
        data.top = new FormAttachment(0, 0);
        data.bottom = new FormAttachment(heading, 0, SWT.BOTTOM);
        data.right = new FormAttachment(100, 0);
        data.left = new FormAttachment(100, -24);
        spinner.setLayoutData(data);
    }

    public void startSpinning() {
        spinner.startSpinning();
    }

    public void stopSpinning() {
        spinner.stopSpinning();
    }

    // ---- Operations to change label settings.
    /**
     * Set the foreground color.
     * 
     * @param color
     *            the color to set the foreground of the heading text to.
     */
    public void setTextForeground(Color color) {
        heading.setForeground(color);
    }

    /**
     * Set the background color.
     * 
     * @param color
     *            the color to set the background of the heading text to.
     */
    public void setTextBackground(Color color) {
        heading.setBackground(color);
    }

    /**
     * Set the text to appear in the large label.
     * 
     * @param text
     *            the text to set to the large label.
     */
    public void setHeadingText(String text) {
        heading.setText(text);
    }

    /**
     * Set the font size of this large label (the font is made bold).
     * 
     * @param fontSize
     *            the font size to set.
     */
    public void setFontSize(long fontSize) {
        FontData originalData = heading.getFont().getFontData()[0];
        final Font newFont = new Font(Display.getCurrent(), originalData.getName(), (int) fontSize, originalData.getStyle()
                | SWT.BOLD);
        heading.setFont(newFont);
        heading.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                newFont.dispose();
            }
        });
    }
}
