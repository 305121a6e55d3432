/*
 * Wraps a JFace tree viewer in an SWT composite and keeps one selected domain object,
 * selectedThing, which listeners, parent navigation and the agent lookup all read. A single click
 * closes any open inline editor and converts the clicked tree data: a DeviceDescriptor becomes the
 * FileOrDirectory that the remote agent on that host returns for it. It then tells every
 * registered listener. F2 opens the overlay editor on the selection. setSelectedThing resolves a
 * MutableURI by asking the content provider for the walk of entries down the path and expanding
 * the tree one level per entry. It then selects the last entry and notifies listeners in the same
 * way.
 */
package tcdc.da4.console.gui.components.browser;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import tcdc.common.beans.descriptor.DeviceDescriptor;
import tcdc.common.beans.device.AccessDeniedException;
import tcdc.common.beans.device.Entry;
import tcdc.common.beans.device.FileOrDirectory;
import tcdc.common.exception.FileOpException;
import tcdc.common.factory.URIFactory;
import tcdc.da4.beans.rules.MutableURI;
import tcdc.da4.console.gui.dialogs.SWTDialogs;
import tcdc.da4.server.ejb.agent.Agent;
import tcdc.da4.server.interfaces.RemoteObjectLocator;

/**
 * Implementation of the FileBrowser interface - use with care!
 */
public class FileBrowserComposite extends Composite implements FileBrowser, SelectionListener {
    private static final Logger log = Logger.getLogger(FileBrowserComposite.class);

    /**
     * Last element passed through extractSelectedElement, so it can be a FileOrDirectory while the
     * tree item holds a DeviceDescriptor; null when nothing is selected.
     */
    private Object selectedThing;
    private TreeViewer viewer;
    private Tree tree;
    /**
     * Kept free of duplicates by addSelectionChangedListener and notified in the order added.
     */
    private ArrayList<ISelectionChangedListener> listeners = new ArrayList<ISelectionChangedListener>();
    private ITreeContentProvider contentProvider;
    /**
     * Inline editor over the tree; addItemEditor registers item editors in its editor map, keyed
     * by the class each one edits.
     */
    private TreeOverlayEditor itemEditor;
    private RemoteObjectLocator services;

    /**
     * Viewer setup runs before setInput so the content provider, labels and sorter are in place
     * when the first elements are fetched; autoExpansionLevel is how many levels the viewer opens
     * on input.
     */
    public FileBrowserComposite(Composite parent, RemoteObjectLocator services, ITreeContentProvider provider, ILabelProvider labelProvider, Object input, int autoExpansionLevel) {
        super(parent, SWT.NULL);

        this.services = services;
        this.setLayout(new FillLayout());

        contentProvider = provider;
        viewer = new TreeViewer(this);
        viewer.setAutoExpandLevel(autoExpansionLevel);
        viewer.setContentProvider(provider);
        viewer.setLabelProvider(labelProvider);
        viewer.setSorter(new PathLocationSorter());

        viewer.setInput(input);
        this.tree = viewer.getTree();
        itemEditor = new TreeOverlayEditor(this.tree);

        // The 300 by 200 hint is the preferred size when the parent lays this composite out with a
        // GridLayout.
        GridData data = new GridData(GridData.FILL_BOTH);
        data.heightHint = 200;
        data.widthHint = 300;

        this.setLayoutData(data);
        tree.addSelectionListener(this);
        // F2 is handled on key release, and editSelectedElement does nothing when there is no
        // selection.
        tree.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                if (e.keyCode == SWT.F2) {
                    editSelectedElement();
                }
            }
        });
    }

    /**
     * Toggles expansion of the item only; selectedThing and the listeners are left as they are.
     */
    public void widgetDefaultSelected(SelectionEvent e) {
        // Double-click or Enter.
        viewer.setExpandedState(e.item.getData(), !viewer.getExpandedState(e.item.getData()));
    }

    public void widgetSelected(SelectionEvent e) {
        // Single click
        if (e.item instanceof TreeItem) {
            // Any edit in progress is closed before the selection moves, so the overlay does not
            // stay on the old item.
            itemEditor.dispose();
            selectItemAndFireNotification(e.item.getData());
        }
    }

    public void editSelectedElement() {
        if (getSelectedThing() == null) {
            return;
        }
        itemEditor.open();
    }

    /**
     * selectedThing is set before the loop because each event is built from getSelection(), which
     * reads it; every listener gets a new event with the same one-element or empty selection.
     */
    private void selectItemAndFireNotification(Object element) {
        selectedThing = extractSelectedElement(element);
        for (int i = 0; i < listeners.size(); i++) {
            ISelectionChangedListener listener = listeners.get(i);
            listener.selectionChanged(new SelectionChangedEvent(FileBrowserComposite.this, getSelection()));
        }
    }

    /**
     * Translate a selected treeview object into a domain layer object (e.g.
     * FileOrDirectory)
     */
    private Object extractSelectedElement(Object element) {
        //FIXME - Refactor out this nastyness
        if (element instanceof DeviceDescriptor) {
            DeviceDescriptor descriptor = (DeviceDescriptor) element;

            try {
                // selectedThing is set to the descriptor first because getAgentForSelectedThing
                // walks parents from it; if no Agent is found, the null result throws inside the
                // try and the descriptor itself is returned.
                selectedThing = element;
                String hostIPAddress = getAgentForSelectedThing().getIpAddress();
                InetAddress hostAddress = InetAddress.getByName(hostIPAddress);
                // The agent's IP address is resolved to an InetAddress and turned into the URI
                // used to reach the remote agent, which returns the FileOrDirectory for this
                // descriptor.
                URI agent = URIFactory.getFactory().constructURIForPath(hostAddress);
                return services.getRemoteAgent(agent).getFileOrDirectoryForDescriptor(descriptor);
            } catch (Exception e) {
                // Any failure is only logged; the method then falls through and returns the
                // descriptor.
                log.error("Error getting FileOrDirectory information for descriptor " + descriptor, e);
            }
        }

        // Elements other than DeviceDescriptor, including null, pass through unchanged.
        return element;
    }

    public Object getSelectedThing() {
        return selectedThing;
    }

    public ISelection getSelection() {
        // Wraps selectedThing, which may differ from what the tree highlights, in a one-element
        // selection, or an empty one when it is null.
        List<Object> selected = new ArrayList<Object>();
        if (selectedThing != null) {
            selected.add(selectedThing);
        }
        return new StructuredSelection(selected);
    }

    public void addSelectionChangedListener(ISelectionChangedListener listener) {
        // A listener added twice is notified once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeSelectionChangedListener(ISelectionChangedListener listener) {
        listeners.remove(listener);
    }

    public ITreeContentProvider getContentProvider() {
        return contentProvider;
    }

    public void navigateToParent() {
        if (getSelectedThing() == null) {
            return;
        }

        // The parent comes from the content provider, not the tree, so it is asked about the
        // domain object held in selectedThing.
        Object parent = contentProvider.getParent(getSelectedThing());

        // Selecting in the viewer reveals the parent; the tree's selection count then shows
        // whether the parent matched exactly one item.
        viewer.setSelection((new StructuredSelection(parent)), true);
        int selectionCount = tree.getSelectionCount();

        // More than one match restores the earlier selection and reports an error, leaving
        // selectedThing unchanged; one match passes the parent through the usual conversion and
        // notification; no match clears selectedThing.
        if (selectionCount > 1) {
            viewer.setSelection(new StructuredSelection(getSelectedThing()), true);
            SWTDialogs.getInstance().showError("Error selecting the parent",
                    "Expected a single element to be selected!", "It appears that " + selectionCount + " elements" +
                    " are selected in the tree, which is not what I expected");
        } else if (selectionCount == 1) {
            selectItemAndFireNotification(parent);
        } else {
            // Parent must be null
            selectItemAndFireNotification(null);
        }
    }

    Tree getTree() {
        return tree;
    }

    TreeViewer getTreeViewer() {
        return viewer;
    }

    public void refresh() {
        viewer.refresh();
        // A renamed or removed entry is no longer selected; the actions follow what is.
        selectItemAndFireNotification(((IStructuredSelection) viewer.getSelection()).getFirstElement());
    }

    /**
     * A root Entry that equals its device's root is shown in the tree as its device descriptor, so
     * the refresh targets the descriptor; if that lookup throws, an error is shown and the entry
     * itself is refreshed.
     */
    public void refresh(Object element) {
        Object target = element;
        if (target instanceof Entry) {
            Entry file = (Entry) element;
            if (!file.getHasParent()) {
                try {
                    if (file.equals(file.getDevice().getRoot())) {
                        target = file.getDevice().getDescriptor();
                    }
                } catch (FileOpException e) {
                    SWTDialogs.getInstance().showError("Problem occurred while refreshing", "Unable to get descriptor of root " + element + " in refresh operation", e);
                }
            }
        }
        // The true flag also updates the labels in the refreshed subtree.
        viewer.refresh(target, true);
    }

    public void setSelection(ISelection selection) {
        viewer.setSelection(selection, true);
    }

    public void addItemEditor(FileBrowserItemEditor itemEditor) {
        // Registers the editor under the class it reports from getEditedClass.
        this.itemEditor.getEditorMap().put(itemEditor.getEditedClass(), itemEditor);
    }

    /**
     * Only a MutableURI is resolved through the tree; any other element is selected as given, and
     * null clears the selection. Listeners are then told of the viewer's first selected element,
     * not of the argument.
     */
    public void setSelectedThing(Object element) {
        if (element instanceof MutableURI) {
            // Without a PathLocationContentProvider no walk can be made, so a MutableURI clears
            // the selection.
            if (contentProvider instanceof PathLocationContentProvider) {
                PathLocationContentProvider pathProvider = (PathLocationContentProvider) contentProvider;

                try {
                    MutableURI mutableURI = (MutableURI) element;
                    Agent agentForURI = pathProvider.getAgentForURI(mutableURI);
                    if (agentForURI != null) {
                        Collection items = pathProvider.getWalkFor(agentForURI, mutableURI);
                        if (items != null && items.size() > 0) {
                            TreeItem topItem = null;
                            // Only the first top-level item is searched. With an empty tree,
                            // topItem stays null and no entry is found, so element becomes null
                            // and the selection is cleared.
                            if (viewer.getTree().getItemCount() > 0) {
                                topItem = viewer.getTree().getItems()[0];
                            }
                            element = expandAllFrom(items, topItem);
                            TreeItem foundElement = findElementFrom(topItem, element);
                            if (foundElement != null) {
                                // The target is left collapsed, so only its ancestors are open.
                                foundElement.setExpanded(false);
                            } else {
                               log.info("Unable to find element " + element + " from " + topItem);
                            }
                        }
                    }
                } catch (Exception e) {
                    // On failure, element keeps whatever it held when the exception was thrown and
                    // is selected as such.
                    e.printStackTrace();
                }
            } else {
                element = null;
            }
        }

        if (element == null) {
            setSelection(new StructuredSelection());
        } else {
            setSelection(new StructuredSelection(element));
        }
        // The tree sends no event for a selection made here, so the actions and listeners are
        // told of what it now shows.
        selectItemAndFireNotification(((IStructuredSelection) viewer.getSelection()).getFirstElement());
    }

    /**
     * Super hack central here. Without some hackery to actually select the
     * element on the path, the selection listener code will NOT be notified,
     * and any caller widgets won't get the selection stuff....
     */
    private Entry expandAllFrom(Collection items, TreeItem topItem) throws AccessDeniedException, MalformedURLException, URISyntaxException {
        // Finds each entry of the walk by a fresh search from topItem and expands it one level, so
        // the items for the next entry exist. The walk must therefore run from the outermost entry
        // inward. The method returns the last entry, or null as soon as one entry has no tree
        // item.
        Entry entry = null;
        // Find the entry
        for (Iterator iter = items.iterator(); iter.hasNext();) {
            entry = (Entry) iter.next();
            TreeItem item = findElementFrom(topItem, entry);
            if (item == null) {
                log.error("Unable to find tree item for " + entry);
                return null;
            }

            viewer.expandToLevel(item.getData(), 1);
        }

        return entry;
    }

    /**
     * Depth-first search of parentItem and its created descendants; a null element returns
     * parentItem itself, and a null parentItem returns null.
     */
    private TreeItem findElementFrom(TreeItem parentItem, Object element) throws MalformedURLException, URISyntaxException {
        if (element == null) {
            return parentItem;
        }

        if (parentItem == null) {
            return parentItem;
        }

        Object treeData = parentItem.getData();
        if (treeData != null) {
            if (treeData.equals(element)) {
                return parentItem;
            }

            // The tree shows a device root as its descriptor, so a parentless FileOrDirectory of
            // that descriptor matches the descriptor's item.
            if (treeData instanceof DeviceDescriptor) {
                DeviceDescriptor descriptor = (DeviceDescriptor) treeData;
                if (element instanceof FileOrDirectory) {
                    FileOrDirectory fileOrDir = (FileOrDirectory) element;
                    if (fileOrDir.getDeviceDescriptor().equals(descriptor)
                            && !fileOrDir.getHasParent()) {
                        return parentItem;
                    }
                }

                // A descriptor item also matches an element whose string form ends its name: for
                // example, a name ending in "/data" matches an element printing as "/data".
                if (descriptor.getName().endsWith(element.toString())) {
                    return parentItem;
                }
            }
        }

        // Only items the viewer has already created are searched, which is why expandAllFrom
        // expands each level before looking for the next entry.
        if (parentItem.getItemCount() > 0) {
            for (int index = 0; index < parentItem.getItems().length; index++) {
                TreeItem item = parentItem.getItems()[index];
                TreeItem found = findElementFrom(item, element);
                if (found != null) {
                    return found;
                }
            }
        }

        return null;
    }

    /**
     * Climbs parents from selectedThing through the content provider until it reaches an Agent;
     * returns null when there is no selection or no Agent ancestor.
     */
    public Agent getAgentForSelectedThing() {
        Object current = getSelectedThing();

        while (current != null && !(current instanceof Agent)) {
            current = contentProvider.getParent(current);
        }

        return (Agent) current;
    }
}
