/*
 * Toolbar action that refreshes the browser's selected element, or the whole browser when nothing
 * is selected.
 */
package tcdc.da4.console.gui.components.browser;

import tcdc.da4.console.gui.components.actions.AbstractAction;

public class RefreshAction extends AbstractAction{

	private FileBrowser browser;
	
	public RefreshAction(FileBrowser browser)
	{
		super("Refresh");
		this.browser = browser;
		setToolTipText("Refresh the file listing");
	}
	
	@Override
	public void run() {
		if(browser.getSelectedThing() == null)
		{
		    browser.refresh();
		}
		else
		{
		    browser.refresh(browser.getSelectedThing());
		}
	}

}
