/*
 * Declares a dialog around a file browser that takes an input, accepts item editors, opens with or
 * without a path already selected, and returns the chosen entry as a URI.
 */
package tcdc.da4.console.gui.components.browser;

import java.net.URI;

/**
 * A dialog to provide access to a file browser.
 */
public interface FileBrowserDialog extends Refreshable {
    public void setInput(Object input);
    
    public URI getURI();

    public void setReturnCode(int code);
    
    public void addItemEditor(FileBrowserItemEditor editor);
    

    public int open();

    public void setBlockOnOpen(boolean b);

    int open(Object existingPath);
    
    public void select(Object item);
}
