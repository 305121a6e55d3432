/*
 * Edits tree elements of one class, supplying their current value and applying a new one.
 */
package tcdc.da4.console.gui.components.browser;

public interface FileBrowserItemEditor {
    public void edit(Object element, String value, String editedName) throws EditingException;

    public Class getEditedClass();

    public String getValueFor(Object element);
}
