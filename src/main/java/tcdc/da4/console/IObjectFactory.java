/*
 * Declares the lookups the console uses to get its backup model, messaging and locator services,
 * and its browse dialogs and actions. getFileBrowser takes the agent whose entries the returned
 * dialog browses, as the implementation sets that agent as the dialog's input.
 */
package tcdc.da4.console;

import tcdc.da4.console.gui.components.browser.FileBrowserDialog;
import tcdc.da4.console.gui.components.job.actions.BrowseForDestinationAction;
import tcdc.da4.console.gui.components.job.actions.BrowseForSourceAction;
import tcdc.da4.console.model.server.BackupSystem;
import tcdc.da4.server.ejb.agent.Agent;
import tcdc.da4.server.interfaces.MessagingService;
import tcdc.da4.server.interfaces.RemoteObjectLocator;

public interface IObjectFactory
{
	public BackupSystem getBackupSystem();
	public MessagingService getMessagingService();
	public FileBrowserDialog getFileBrowser(Agent agent);
	public FileBrowserDialog getDirectoryBrowser();
	public BrowseForSourceAction getBrowseSourceAction();
	public BrowseForDestinationAction getBrowseDestinationAction();
	public RemoteObjectLocator getRemoteObjectLocator();
	
}
