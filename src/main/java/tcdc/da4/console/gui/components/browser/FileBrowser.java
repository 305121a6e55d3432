package tcdc.da4.console.gui.components.browser;

import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;

/**
 * Interface for an object that displays the whole tree of Agents and
 * their directories.
 */
public interface FileBrowser extends Refreshable, ISelectionProvider {

    /**
     * Return the Object that is selected. The "selected" object may be an
     * Agent, a file or a directory.
     *
     * @return Object or a null if nothing is selected
     */
    Object getSelectedThing();


    /**
     * This is the counterpart of getSelectedThing. DirectoryAction passes Entry objects here after
     * a refresh so the affected directory becomes the selection.
     */
    void setSelectedThing(Object selectedThing);


    ITreeContentProvider getContentProvider();


    /**
     * Navigate to the parent of the directory which is currently selected,
     * or do nothing if no directory is selected.
     */
    void navigateToParent();

    void editSelectedElement();

    void addItemEditor(FileBrowserItemEditor editor);
}
