/*
 * Edits a tree item's label in place with an SWT TreeEditor. open() takes the first selected item,
 * looks up a FileBrowserItemEditor registered for the class of its data, and lays a text field
 * over it. Each keystroke is copied into the item's label; Return commits through the item editor
 * and Escape puts the old label back. Callers fill the editor map before open, and each open
 * disposes any earlier overlay, so only one is shown at a time.
 */
package tcdc.da4.console.gui.components.browser;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TreeEditor;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import tcdc.da4.console.gui.dialogs.SWTDialogs;

/**
 * Overlays a text field on the selected tree item for in-place editing.
 */
class TreeOverlayEditor {

	/** The editor for the selected thing */
	public FileBrowserItemEditor itemEditor;
	
	/**
	 * Value from the item editor before editing; edit() receives it together with the new text.
	 */
	private String oldValue;
	
	private Text newEditor;
	
	private TreeEditor treeEditor;
	private Tree tree;
	private Object selectedThing;
	
	private Map<Class, FileBrowserItemEditor> editorMap = new HashMap<Class, FileBrowserItemEditor>();
	/**
	 * Label shown before editing, put back on Escape because the modify listener changes the label
	 * while typing.
	 */
	private String oldTextValue;
	
	public TreeOverlayEditor(Tree tree){
		this.tree = tree;
		// The overlay fills the item's width and is never narrower than 50 pixels.
		treeEditor = new TreeEditor(tree);
		treeEditor.horizontalAlignment = SWT.LEFT;
	    treeEditor.verticalAlignment = SWT.CENTER;
	    treeEditor.grabHorizontal = true;
	    treeEditor.minimumWidth = 50;
	}
	    
	public Map<Class, FileBrowserItemEditor> getEditorMap() {
		return editorMap;
	}

	/**
	 * Disposes only the overlay control; the TreeEditor is kept and reused by the next open.
	 */
	public void dispose(){
		Control oldEditor = treeEditor.getEditor();
		if (oldEditor != null) oldEditor.dispose();
	}
	  
	public void open(){
	    dispose();
	
	    TreeItem[] items = tree.getSelection();
	    // Needs at least one selected item; with several, only the first is edited.
	    TreeItem selectedTreeItem = items[0];
	    selectedThing = selectedTreeItem.getData();
	    
	    itemEditor = editorForObject(selectedThing);
	    // Items whose data matches no registered class get no overlay.
	    if(itemEditor != null){
		    oldValue = itemEditor.getValueFor(selectedThing);
		    oldTextValue = selectedTreeItem.getText();
		    
		    newEditor = new Text(tree, SWT.NONE);
		    newEditor.setText(selectedTreeItem.getText());
		    
		    newEditor.addTraverseListener(new TraverseListener(){
		    	
		    	public void keyTraversed(TraverseEvent e){
			    	if (e.detail == SWT.TRAVERSE_RETURN)
			    	{
			    	   	try {
							// If edit() throws, the overlay stays open so the text can be
							// corrected and Return pressed again.
							itemEditor.edit(selectedThing, oldValue, newEditor.getText());
							dispose();
						} catch (EditingException e1) {
							SWTDialogs.getInstance().showError("Error editing item", "Unable to change the value", e1);
						}
			    		// Stops Return from also running its default traversal, such as a dialog's
			    		// default button.
			    		e.doit = false;
			    	}
			    	else if(e.detail == SWT.TRAVERSE_ESCAPE)
			    	{
			    		treeEditor.getItem().setText(oldTextValue);
			    		dispose();
			    		e.doit = false;
			    	}
		    	}
			});
		    
		    addModificationListener(newEditor);
		    newEditor.selectAll();
		    newEditor.setFocus();
		    treeEditor.setEditor(newEditor, selectedTreeItem);
	    }
	}

	private void addModificationListener(Text newEditor) {
		newEditor.addModifyListener(new ModifyListener(){
		    
		    // Mirrors the text into the label as it is typed, so the tree shows the change live.
		    public void modifyText(final ModifyEvent e){
		    	Text text = (Text) treeEditor.getEditor();
		    	treeEditor.getItem().setText(text.getText());
		    }
		});
	}
    
    private FileBrowserItemEditor editorForObject(Object element)
    {
        // The map is iterated in unspecified order, so when several registered classes are
        // supertypes of the element, which editor is used is not defined.
        for(Class clazz :editorMap.keySet())
        {
            if(clazz.isAssignableFrom(element.getClass()))
            {
                return editorMap.get(clazz);
            }
        }
        
        return null;
    }
}
