/*
 * Moves the browser's selection to the parent of the selected element; the action is enabled only
 * when the base selection check passes and the content provider gives a non-null parent.
 */
package tcdc.da4.console.gui.components.browser;

import tcdc.da4.console.gui.components.actions.AbstractAction;

public class ParentDirAction extends AbstractAction {
    private FileBrowser browser;

    public ParentDirAction(FileBrowser browser) {
        super("Parent", null, browser);
        this.browser = browser;
        setHasSelection(false);
        setEnabledFromState();
        setToolTipText("Move up to the parent directory");
    }

    public void run() {
        browser.navigateToParent();
    }

    protected boolean calculateSelectionState() {
        return super.calculateSelectionState() && browser.getContentProvider().getParent(browser.getSelectedThing()) != null;
    }
}
