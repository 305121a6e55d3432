/*
 * Shows and edits the backup server's Configuration: a button panel with refresh and save actions
 * sits above two side-by-side settings groups. Every control shares one
 * ConfigurationControlBinding, which getBinding creates lazily from system.getConfiguration().
 * Refreshing points that binding at the configuration the system currently returns and copies its
 * values into the controls. Saving warns when the WINS address has changed, then hands the bound
 * configuration to system.saveConfiguration.
 */
package tcdc.da4.console.gui.components.options;

import common.presentation.PresentationFactory;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

import tcdc.da4.console.gui.components.ButtonPanel;
import tcdc.da4.console.gui.components.LabelledComposite;
import tcdc.da4.console.gui.components.actions.AbstractAction;
import tcdc.da4.console.gui.controls.ControlBinding;
import tcdc.da4.console.gui.controls.ControlFactory;
import tcdc.da4.console.gui.controls.ControlFactoryException;
import tcdc.da4.console.gui.dialogs.SWTDialogs;
import tcdc.da4.console.model.server.BackupSystem;
import tcdc.da4.server.Configuration;

public class ServerOptionsView extends LabelledComposite {
	private static final Logger log = Logger.getLogger(ServerOptionsView.class);

	private BackupSystem system;
	private ButtonPanel panel;
	private ConfigurationControlBinding binding;

	/**
	 * This option screen contains: a button pane at the top, with a refresh and save button. settings for email settings.
	 * settings for cifs settings;
	 */
	public ServerOptionsView(Composite parent, BackupSystem system) {
		super(parent, SWT.NONE, "Backup Server Options");
		this.system = system;
		initialize();
	}

	protected Control createContents(Composite parent) {
		Composite content = new Composite(parent, SWT.NONE);
		content.setBackground(Display.getCurrent().getSystemColor(PresentationFactory.getPresentation().getWidgetBackground()));
		GridLayout gridLayout = new GridLayout();
		content.setLayout(gridLayout);

		// The panel is created here so that addButtons, called further down, has a panel to add
		// to.
		panel = new ButtonPanel(content);
		panel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Composite container = new Composite(content, SWT.NONE);
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout sideBySide = new GridLayout(2, true);
		container.setLayout(sideBySide);

		EmailSettingsView emailSettingsView = new EmailSettingsView(container, this);
		emailSettingsView.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING));

		CIFSSettings cifsSettings = new CIFSSettings(container, this);
		cifsSettings.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING));

		addButtons();
		// Runs after both settings groups exist, so their bound controls are there to receive the
		// configuration values.
		refreshFromServerData();

		return content;
	}

	/**
	 * Uses the binding field directly, so it relies on getBinding having run earlier, as it does
	 * when the settings groups create their fields. If the system returns no configuration, the
	 * controls keep what they showed. A factory failure is only logged.
	 */
	public void refreshFromServerData() {
		binding.setConfiguration(system.getConfiguration());
		if (binding.getObjectContainingField() != null) {
			try {
				ControlFactory.getDefault().fromObjectToView(getBinding());
			} catch (ControlFactoryException e) {
				log.error("Unable to refresh the options view", e);
			}
		}
	}

	/**
	 * Package-private so the settings groups in this package can bind their controls. The first
	 * call fixes the binding instance that every later call and refresh reuses.
	 */
	ControlBinding getBinding() {
		if (binding == null) {
			binding = new ConfigurationControlBinding(system.getConfiguration());
		}
		return binding;
	}

	private void addButtons() {
		panel.addButton(new RefreshConfigurationAction());
		panel.addButton(new SaveConfigurationAction());
	}

	private class RefreshConfigurationAction extends AbstractAction {
		public RefreshConfigurationAction() {
			super("Refresh");
			setToolTipText("Refresh the configuration information, from the server");
		}

		public void run() {
			refreshFromServerData();
		}
	}

	private class SaveConfigurationAction extends AbstractAction {
		public SaveConfigurationAction() {
			super("Save configuration");
			setToolTipText("Save the changes you have made to the configuration");
		}

		/**
		 * The edited values come from the object held by the binding. The warning is informational
		 * only: the save goes ahead whatever the dialog returns.
		 */
		public void run() {
			Configuration configuration = (Configuration) getBinding().getObjectContainingField();
			String serverWins = system.getConfiguration().getWINSServer();
			String newWinsAddr = configuration.getWINSServer();
			if (differ(serverWins, newWinsAddr)) {
				SWTDialogs.getInstance().information(
						"Warning",
						"You have changed the WINS address. The system may require a restart as a result of this." + "\nIf you have problems browsing remote windows shares, please try restarting"
								+ "\nthe system, to see if this resolves any issues.",
						SWTDialogs.OK, 0);
			}
			system.saveConfiguration(configuration);
		}

		/**
		 * Two nulls count as equal and a single null counts as a change. Otherwise the values are
		 * compared ignoring surrounding spaces and case, so " Wins01 " against "wins01" gives
		 * false and no warning.
		 */
		private boolean differ(String serverWins, String newWinsAddr) {
			if (serverWins == null && newWinsAddr == null) {
				return false;
			}
			if (serverWins == null || newWinsAddr == null) {
				return true;
			}
			return !serverWins.trim().toLowerCase().equals(newWinsAddr.trim().toLowerCase());
		}
	}
}
