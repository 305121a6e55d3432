/*
 * Implements the console factory by fetching named beans from the inherited beanFactory and
 * casting them to the declared types. The two browser methods also prepare the dialog before
 * returning it. The file browser gets the given agent as its input. The directory browser gets the
 * backup system as its input, plus an entry renamer as an item editor.
 */
package tcdc.da4.console;

import tcdc.common.factory.FactoryException;
import tcdc.da4.console.gui.components.browser.EntryRenamer;
import tcdc.da4.console.gui.components.browser.FileBrowserDialog;
import tcdc.da4.console.gui.components.browser.FileBrowserDialogImpl;
import tcdc.da4.console.gui.components.job.actions.BrowseForDestinationAction;
import tcdc.da4.console.gui.components.job.actions.BrowseForSourceAction;
import tcdc.da4.console.model.server.BackupSystem;
import tcdc.da4.server.ejb.agent.Agent;

public class ObjectFactory extends tcdc.da4.factory.ObjectFactory implements IObjectFactory
{
	public ObjectFactory() throws FactoryException
	{
	}

	public FileBrowserDialog getFileBrowser(Agent agent)
	{
		FileBrowserDialogImpl dialog = ((FileBrowserDialogImpl)beanFactory.getBean("filebrowser"));
		dialog.setInput(agent);
		return dialog;
	}
	

	public FileBrowserDialog getDirectoryBrowser() {
		FileBrowserDialogImpl fileBrowserDialog = ((FileBrowserDialogImpl)beanFactory.getBean("directorybrowser"));
		fileBrowserDialog.setInput(getBackupSystem());
		// The renamer receives this factory, the dialog it edits and the backup system model.
		fileBrowserDialog.addItemEditor(new EntryRenamer(this, fileBrowserDialog, getBackupSystem()));
		return fileBrowserDialog;
	}

	public BackupSystem getBackupSystem()
	{
		return (BackupSystem)beanFactory.getBean("backupservermodel");
	}

	public BrowseForSourceAction getBrowseSourceAction() {
		return (BrowseForSourceAction)beanFactory.getBean("sourceaction");
	}

	public BrowseForDestinationAction getBrowseDestinationAction() {
		return (BrowseForDestinationAction)beanFactory.getBean("destinationaction");
	}
	
	
}
