/*
 * Creates or deletes a directory on an agent's file system; the CREATE or DELETE type code picks
 * the operation once. The browser is passed to AbstractAction as its selection provider, so the
 * action is enabled only while the browser's selection is non-empty. run turns the selection into
 * a directory and reaches the agent through the object factory's remote locator. It then makes the
 * call, refreshes the browser and moves its selection. Failures are shown in an error dialog.
 */
package tcdc.da4.console.gui.components.browser;

import tcdc.common.beans.device.Directory;
import tcdc.common.beans.device.Entry;
import tcdc.da4.agent.RemoteAgent;
import tcdc.da4.console.IObjectFactory;
import tcdc.da4.console.gui.components.actions.AbstractAction;
import tcdc.da4.console.gui.dialogs.SWTDialogs;
import tcdc.da4.server.ejb.agent.Agent;

/**
 * Action that can be used to create or delete a directory on the file system
 * of a remote agent.
 */
public class DirectoryAction extends AbstractAction {

    public static final int CREATE = 1;
    public static final int DELETE = 2;
    private FileBrowser browser;
    private IObjectFactory objectFactory;
    private int type;

    public DirectoryAction(IObjectFactory objectFactory, FileBrowser browser, int type) {
        // Any type other than CREATE gets the Delete label and tooltip, but run does nothing for a
        // type that is neither.
        super(type == CREATE ? "Create Directory" : "Delete", null, browser);
        setEnabledFromState();
        setToolTipText(type == CREATE ? "Create a new directory on the Agent" : "Delete the selected directory from the Agent");

        this.type = type;
        this.objectFactory = objectFactory;
        this.browser = browser;
    }

    public void run() {
        if (browser.getSelectedThing() == null) {
            return;
        }

        Directory selected = getSelectedThing();
        // A selection that is not an Entry resolves to null, so run stops without a message.
        if (selected == null) {
            return;
        }

        if(type == CREATE){
            createDirectory(selected);
        } else if(type == DELETE){
            deleteDirectory(selected);
        }
    }

    private void deleteDirectory(Directory selected) {
        String message = "Are you sure you want to delete " + selected.getName() + "?";
        message += "\n\nThis operation will delete the directory, and all of its content.";
        message += "\nThis operation cannot be undone!";
        final int status = SWTDialogs.getInstance().question("Please confirm this action", message, SWTDialogs.YES_NO, 0);
        // An answer of 1 is No, as in canClose; any other answer goes on with the delete.
        if(status == 1){
            // no
            return;
        }

        try {
            Agent agent = browser.getAgentForSelectedThing();
            RemoteAgent remoteAgent = objectFactory.getRemoteObjectLocator().getRemoteAgent(agent);

            // The parent is read before the delete, so the browser can refresh it and select it
            // afterwards; with no parent the tree is left as it is.
            Entry newSelectedThing = selected.getParent();
            remoteAgent.deleteDirectory(selected.toURI());

            if(newSelectedThing != null){
                browser.refresh(newSelectedThing);
                browser.setSelectedThing(newSelectedThing);
            }
        } catch (Exception e) {
            SWTDialogs.getInstance().showError("Cannot delete directory", "Unable to delete the selected directory " + selected.getFullName(), e);
        }
    }

    private void createDirectory(Directory selected) {
        // now connect to remote
        try {
            Agent agent = browser.getAgentForSelectedThing();
            RemoteAgent remoteAgent = objectFactory.getRemoteObjectLocator().getRemoteAgent(agent);
            Directory newDir = remoteAgent.createDirectory(selected.toURI());

            // The parent is refreshed first so that the new child is in the tree when it is
            // selected.
            browser.refresh(selected);
            browser.setSelectedThing(newDir);
        } catch (Exception e) {
            SWTDialogs.getInstance().showError("Error", "Unable to create the new directory", e);
        }
    }

    private Directory getSelectedThing() {
        Directory selected = null;
        if (browser.getSelectedThing() instanceof Entry) {
            Entry entry = (Entry)browser.getSelectedThing();
            // in case a File is selected, we will use its PARENT directory.
            if (entry.isFile()) {
                // For a file the parent directory becomes the target, so Create Directory makes a
                // sibling of the file and Delete removes the folder that holds it.
                try {
                    selected = (Directory)entry.getParent();
                } catch (Throwable e) {
                    SWTDialogs.getInstance().showError("Error", "Error getting parent directory of file " + entry, e);
                }
            } else if (entry.isDirectory()) {
                selected = (Directory)entry;
            }
        }
        return selected;
    }
}
