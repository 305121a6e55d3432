/*
 * Shows a FileBrowserComposite in a resizable JFace dialog. Configuration and item editors are
 * held until the dialog area is built, then handed to a new browser. The browser gets parent,
 * refresh and directory action buttons, and then the path given to open is selected. Shell
 * settings are loaded under a fixed key when contents are built and saved on close. getURI reads
 * the browser's selected Entry as a URI, and the refresh and agent methods delegate to the
 * browser.
 */
package tcdc.da4.console.gui.components.browser;

import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import tcdc.common.beans.device.Entry;
import tcdc.da4.console.ObjectFactory;
import tcdc.da4.console.gui.components.ButtonPanel;
import tcdc.da4.console.gui.components.WindowSettings;
import tcdc.da4.console.gui.dialogs.SWTDialogs;
import tcdc.da4.server.ejb.agent.Agent;
import tcdc.da4.server.interfaces.RemoteObjectLocator;

/**
 * Implementation of a FileBrowser dialog window.
 */
public class FileBrowserDialogImpl extends Dialog implements FileBrowserDialog {
    /**
     * Key under which WindowSettings saves and loads this dialog's shell settings.
     */
    private static final String FILE_BROWSER_WINDOW_KEY = "filebrowser";

    private FileBrowser browser;
    private Object input;
    private ITreeContentProvider provider;
    private ILabelProvider labelProvider;
    private int autoExpansionLevel = 2;
    /**
     * Editors are queued here because the browser is only built in createDialogArea; editors added
     * after that are not passed on.
     */
    private List<FileBrowserItemEditor> ndlEditors = new ArrayList<FileBrowserItemEditor>();
    private final RemoteObjectLocator locator;
    private final ObjectFactory factory;
    private Object pathToSelect;

    public FileBrowserDialogImpl(Shell shell, ITreeContentProvider provider, ILabelProvider labelProvider, int autoExpansionLevel, ObjectFactory factory, RemoteObjectLocator locator) {
        // The shell argument is not used; the dialog opens without a parent shell.
        super((Shell) null);
        this.factory = factory;
        this.locator = locator;
        this.provider = provider;
        this.labelProvider = labelProvider;
        this.autoExpansionLevel = autoExpansionLevel;
        setShellStyle(SWT.DIALOG_TRIM | SWT.RESIZE);
    }

    public void setInput(Object input) {
        this.input = input;
    }

    public int open() {
        return open(null);
    }

    public int open(Object existingPath) {
        // Stored before super.open() because opening builds the dialog area, which selects this
        // path; null clears the selection.
        this.pathToSelect = existingPath;
        return super.open();
    }

    public boolean close() {
        // Saved before super.close() disposes the shell the settings are taken from.
        WindowSettings settings = new WindowSettings(getDialogArea().getShell());
        String type = FILE_BROWSER_WINDOW_KEY;
        settings.save(type);
        return super.close();
    }

    protected Control createContents(final Composite parent) {
        Control contents = super.createContents(parent);
        WindowSettings settings = new WindowSettings(parent.getShell());
        settings.load(FILE_BROWSER_WINDOW_KEY);
        getShell().setText("System Browser - please make a selection");
        return contents;
    }

    protected Control createDialogArea(Composite parent){
        Composite content = (Composite) super.createDialogArea(parent);
        ButtonPanel panel = new ButtonPanel(content);
        // Built only when absent, and given the queued editors at that point.
        if (browser == null) {
            constructBrowser(content);
        }
        
        panel.addButtons(new IAction[]{new ParentDirAction(browser),
                new RefreshAction(browser),
                new DirectoryAction(factory, browser, 1),
                new DirectoryAction(factory, browser, 2)});
        // Selected once the actions listen, so they follow the path shown at the start.
        browser.setSelectedThing(pathToSelect);
        return content;
    }

    private void constructBrowser(Composite content) {
        browser = new FileBrowserComposite(content, locator, provider,
                labelProvider, input, autoExpansionLevel);
        for (Iterator iterator = ndlEditors.iterator(); iterator.hasNext();) {
            FileBrowserItemEditor ndlItemEditor = (FileBrowserItemEditor) iterator.next();
            browser.addItemEditor(ndlItemEditor);
        }
    }

    public URI getURI() {
        // Returns null unless an Entry is selected, and also after showing an error when the Entry
        // cannot give a URI.
        Object selectedThing = browser.getSelectedThing();
        if (selectedThing instanceof Entry) {
            Entry thing = (Entry) selectedThing;
            try {
                return thing.toURI();
            } catch (Exception e) {
                SWTDialogs.getInstance().showError("Error getting URI", "Unable to" +
                        " construct a URL for " + thing.getFullName(), e);
                return null;
            }
        } else {
            return null;
        }
    }

    public void setReturnCode(int code) {
        super.setReturnCode(code);
    }

    public void addItemEditor(FileBrowserItemEditor editor) {
        ndlEditors.add(editor);
    }

    public void refresh() {
        // Refresh and the agent lookup go straight to the browser, so they need the dialog area to
        // have been built.
        browser.refresh();
    }

    public void refresh(Object element) {
        browser.refresh(element);
    }

    public Agent getAgentForSelectedThing() {
        return browser.getAgentForSelectedThing();
    }

    public void select(Object item) {
        // Null is ignored here, while open(null) clears the selection.
        if (item == null) {
            return;
        }
        browser.setSelectedThing(item);
    }
}
