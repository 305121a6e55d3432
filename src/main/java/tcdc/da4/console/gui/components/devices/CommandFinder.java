/*
 * Creates a "..." button that opens a file browser on the selected agent and writes the chosen
 * path into one command property of a settings panel. The path is stored on the bound object and
 * then pushed to the control registered under the same property name in the binding, so the model
 * and the visible field agree. Browser creation is a protected method that subclasses can
 * override.
 */
package tcdc.da4.console.gui.components.devices;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import tcdc.da4.beans.rules.MutableURI;
import tcdc.da4.console.IObjectFactory;
import tcdc.da4.console.gui.components.ActionButton;
import tcdc.da4.console.gui.components.browser.EntryRenamer;
import tcdc.da4.console.gui.components.browser.FileBrowserDialog;
import tcdc.da4.console.gui.controls.ControlBinding;
import tcdc.da4.console.gui.controls.ControlFactory;
import tcdc.da4.console.gui.controls.ControlFactoryException;
import tcdc.da4.console.gui.dialogs.SWTDialogs;
import tcdc.da4.server.ejb.agent.Agent;

/**Find a command and populate a command field on one of the settings panels
 * when the user presses the ... button
 * 
 *
 */
public class CommandFinder {
	private String pathAccessor;
	private ControlBinding binding;
	private DevicesController controller;
	private static final Logger log = Logger.getLogger(CommandFinder.class);
	private IObjectFactory objectFactory;
	private ActionButton button;

	
	public CommandFinder(IObjectFactory objectFactory, DevicesController controller, Composite editor, String accessorName, ControlBinding controlBinding) {
		button = new ActionButton(editor, new ClickAction());
		this.controller = controller;
		this.pathAccessor = accessorName;
		this.binding = controlBinding;
		this.objectFactory = objectFactory;
	}
	
	public ActionButton getButton() {
		return button;
	}
	
	public void run() {
		Agent agent = controller.getSelectedAgent();
		
		FileBrowserDialog browser = createBrowser(agent);

		// Cancelling the browser leaves everything unchanged and shows no message.
		if (browser.open() == Window.OK) {
			MutableURI pathToCommand = new MutableURI(browser.getURI());
			if (pathToCommand == null || pathToCommand.getPath() == null) {
				SWTDialogs.getInstance().information("No Action Taken", "Nothing was selected, so nothing has been changed",
						SWTDialogs.OK, SWT.NONE);
			} else {
				try {
					// A token is appended to the chosen path, so /usr/bin/cdrecord is stored as
					// /usr/bin/cdrecord {0}.
					pathToCommand.setPath(pathToCommand.getPath() + " {0}");
					ControlFactory.getDefault().setPropertyOnObject(binding, pathAccessor, pathToCommand.getPath());
					// Without a bound control only the object is updated and a warning is logged.
					Control control = (Control)binding.boundProperties().get(pathAccessor);
					if (control != null) {
						ControlFactory.getDefault().setPropertyOnControl(control, binding, pathAccessor, pathToCommand.getPath());
					} else {
						log.warn("No control for " + pathAccessor +", update will not be attempted");
					}
				} catch (ControlFactoryException e) {
					SWTDialogs.getInstance().showError("Unable to set command", "Error setting command url", e);
				}
			}
		}
	}
	
	protected FileBrowserDialog createBrowser(Agent agent) {
		FileBrowserDialog browser = objectFactory.getFileBrowser(agent);
		// Each browser gets an EntryRenamer item editor built with the factory's backup system.
		browser.addItemEditor(new EntryRenamer(objectFactory, browser, objectFactory.getBackupSystem()));
		return browser;
	}
	
	/**
	 * Button action labelled "..." that delegates to the enclosing finder's run().
	 */
	private class ClickAction extends Action {
		public ClickAction() {
			super("...");
		}
		public void run() {
			CommandFinder.this.run();
		}
	}
}
