package tcdc.da4.console.gui.components;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

/**
 * The ToDoView is used to inform the user that the a panel has not yet been
 * implemented.
 * 
 * @see Composite
 */
public class ToDoView extends Composite {

    /**
     * Constructor
     * 
     * @param parent
     *            the parent composite to add this control.
     * @param style
     *            the style type for this view.
     * @param string
     *            the name of the panel that is not implemented.
     */
    public ToDoView(Composite parent, int style, String string) {
        super(parent, style);
        setLayout(new GridLayout(1, true));

        Label msg = new Label(this, SWT.NONE);
        applyTextFontsColourAndLayout(msg, "Sorry!");
        msg = new Label(this, SWT.NONE);
        applyTextFontsColourAndLayout(msg, "The '" + string + "' panel has not yet been implemented");
        msg = new Label(this, SWT.NONE);
        applyTextFontsColourAndLayout(msg, "This is scheduled for a later release");
    }

    private void applyTextFontsColourAndLayout(Label msg, String string) {

        msg.setLayoutData(new GridData(GridData.CENTER,GridData.CENTER,true,true));
        
        // Double the font size and make it bold
        FontData[] fontData = msg.getFont().getFontData();
        fontData[0].setHeight(2 * fontData[0].getHeight());
        fontData[0].setStyle(SWT.BOLD);
        Font newFont = new Font(getShell().getDisplay(), fontData);
        msg.setFont(newFont);

        msg.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
        msg.setText(string);
    }
}
