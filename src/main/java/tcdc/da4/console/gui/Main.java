package tcdc.da4.console.gui;

import java.util.Properties;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;

import tcdc.common.factory.FactoryFactory;
import tcdc.common.util.EnvironmentSanityCheck;
import tcdc.da4.console.actions.ActionManagedApplication;
import tcdc.da4.console.gui.components.IAdminConsoleView;
import tcdc.da4.console.gui.components.connection.ConnectionDialog;
import tcdc.da4.console.gui.components.connection.ServerConnectionDialog;
import tcdc.da4.console.gui.components.connection.ServerConnectionException;
import tcdc.da4.console.gui.dialogs.SWTDialogs;
import tcdc.da4.console.gui.start.SplashScreen;
import tcdc.da4.console.model.server.BackupSystem;
import tcdc.da4.console.prefs.PreferencesFactory;

/**
 * This is the main class that is started when the user starts the
 * gui client.
 */
public class Main
{
	private static final Logger log = Logger.getLogger(Main.class);
	
	/*
	 * This is the servers address that the user is trying to connect to
	 */
	private String server;
	
	/*
	 * If set to true, it will show the dialog to the user to request the backup server to log in to
	 */
	private boolean showDialog = false;
	
	/*
	 * This is the client side Spring application container
	 */
	private ConfigurableApplicationContext appContext;
	
	/*
	 * The splash screen
	 */
	private SplashScreen splashScreen;

	/*
	 * The application
	 */
	public static ActionManagedApplication application;
	
	/**
     * Constructs the admin console.   This is where java begins :)
     *
     * @param args The args - we don't use these at the moment.
     */
	public static void main(String[] args)
	{
		// Exits explicitly once the loop ends, so lingering non-daemon threads do not keep the
		// process alive.
		new EnvironmentSanityCheck().performTest();
		Main adminConsole = new Main();
		adminConsole.startEverything();
		System.exit(0);
	}

	/**
	 * This is called to start everything.  Keeps connecting and showing the console
	 * until the return code from the console tells it to stop
	 *
	 */
	private void startEverything()
	{
		// The splash screen must exist before the loop, which updates its progress on every pass.
		resetDialog();
		boolean running = true;
		while (running)
		{
			try
			{
				splashScreen.resetProgress();
				splashScreen.setProgressMessage("Starting system");
				requestServerAddress();
	
				verifyConnection(server);
				
				int action = showAdminConsole();
				// Return codes from the console: 1 and 3 stop, 2 reconnects showing the address
				// dialog, 4 reconnects using the stored address. Other codes loop again with the
				// current settings.
				switch (action)
				{
					case 1:
					{
						running = false;
						break;
					}
					case 2:
					case 4:
					{
						// The console may have disposed the splash screen, so a new one is opened
						// if needed.
						resetDialog();
						showDialog = action == 2;
						break;
					}

					case 3:
					{
						running = false;
						break;
					}										
				}

			}
			catch (ServerConnectionException sce)
			{
				SWTDialogs.getInstance().information("Unable to start console", "The console is unable to find a server. This may be because the server is not up yet, or because it has a problem. Please check the following: \n\n * That you are trying to connect to a host that has a server running on it\n * That you have started a Plan/B server (see docs)\n * That the server has started without error (see logs/server.log)\n * That your network is setup correctly (use the diags utility supplied)\n\nWhen you click OK on this dialog, the console will prompt you for the location\nof the server.  When you've checked the items in the list above, try logging in again.", SWTDialogs.OK, SWT.NONE);
				// After a failed connection, the next pass always asks the user for an address.
				showDialog = true;
			}
			catch (CloseApplicationException cae)
			{
				running = false;
			}
		}		
	}
	
	/**
	 * Reset the dialog that shows the splashscreen
	 */
	private void resetDialog()
	{
		// 14 must match the number of progress messages sent during startup for the bar to fill.
		if (splashScreen == null || splashScreen.isDisposed())
		{
			splashScreen = new SplashScreen();
			splashScreen.open();
			splashScreen.setExpectedProgressMessages(14);
		}
	}
	
	/**
	 * Request the server address
	 */
	private void requestServerAddress() throws CloseApplicationException
	{
		server = PreferencesFactory.getPreferences().getString("server.address");
		boolean serverAddressNotEmpty = !"".equals(server);
		// The dialog is skipped only when a non-empty address is stored and no pass asked for the
		// dialog.
		if (server != null && serverAddressNotEmpty && !showDialog)
		{
			// User does not want to have dialog shown
			return;
		}

		splashScreen.setProgressMessage("Getting connection details from user");
		ConnectionDialog dialog = getConnectionDialog(server);
		// The dialog was cancelled
		if (dialog.open() == 1)
		{
			// Ends the loop in startEverything without showing an error.
			throw new CloseApplicationException();
		}
		server = dialog.getServerAddress();		
	}
	
	/**
	 * Verify connection. Starts the spring context to point to the server, and
	 * will make a request that forces initial login
	 *
	 * @param serverAddress The address of the server to connect to
	 * @throws ServerConnectionException Thrown if the application was unable to connect
	 */
	public void verifyConnection(String serverAddress) throws ServerConnectionException
	{
		splashScreen.setProgressMessage("Verifying connection to server");
		Properties configuration = SpringBeanFactory.getGUIConnectionConfiguration(serverAddress);

		BackupSystem model = null;
		try
		{
			// The last connection's contexts are closed first: their messaging connection and
			// listeners (the request handler among them) would otherwise live on beside the new ones.
			for (ApplicationContext old = appContext; old instanceof ConfigurableApplicationContext; old = old.getParent())
			{
				((ConfigurableApplicationContext) old).close();
			}
			appContext = SpringBeanFactory.getGUIBeanFactory(configuration);

			appContext.getBean("objectfactory");

			try
			{
				model = (BackupSystem) appContext.getBean("backupservermodel");
			}
			catch (Throwable e)
			{
				// Object creation was total failure
				if (!log.isDebugEnabled())
				{
					// Exactly one line is logged: a plain message normally, with the stack trace
					// when debug is on.
					log.info("Unable to connect to backup server at " + serverAddress);
				}
				if (log.isDebugEnabled())
				{
					log.debug("Unable to connect to backup server at " + serverAddress, e);
				}
				throw new ServerConnectionException("No server could be contacted at the address " + serverAddress, e);
			}

			appContext.getBean("requesthandler");

			FactoryFactory.configure(appContext);

		}
		catch (Exception e)
		{
			// This also catches and re-wraps the ServerConnectionException thrown just above.
			throw new ServerConnectionException("Error starting container pointing at server: " + serverAddress, e);
		}

		// If these calls succeed the user has logged in; any failure is treated as a version mismatch
		try
		{
			model.getOverviewModel();
			model.getJobs();
			model.getJobEditingModel();
			model.getEventRunner();
		}
		catch (Throwable e)
		{
			// versionDiffers always throws, so a failed check never returns normally.
			versionDiffers(e);
		}
	}

	/**
	 * The versions did not match up - tell user
	 *
	 * @param e The error thrown from trying to work out the version did not match
	 */
	private void versionDiffers(Throwable e) throws ServerConnectionException
	{
		SWTDialogs.getInstance().showError("Unable to verify connection to server", "The server was contacted, but it looks as though it is a different version to what we were expecting. Please check that you're running the correct client version of the sofware", e);
		throw new ServerConnectionException("Unable to connect", e);
	}

	/**
	 * Shows the admin console
	 *
	 * @return The return code from the admin console
	 */
	private int showAdminConsole()
	{
		splashScreen.setProgressMessage("Starting admin console");
		IAdminConsoleView view = null;
		try
		{
            view = getConsoleView();
        }
        catch (Throwable e)
        {
            log.error("Error while creating the main view windows", e);
            // Code 3 stops the loop, so a view that cannot be built ends the application.
            return 3;
        }
        
		// Store the server address
		PreferencesFactory.getPreferences().put("server.address", server);
		
        // Blocks until the console closes; its return code drives the switch in startEverything.
        return view.openAndBlock(splashScreen);
	}
	
	/**
	 * Gets the main view window
	 *
	 * @return View The view
	 */
	public IAdminConsoleView getConsoleView()
	{
		return (IAdminConsoleView) appContext.getBean("consoleView");
	}
	
	/**
	 * Creates the connection dialog
	 *
	 * @param server The server address
	 */
	public ConnectionDialog getConnectionDialog(String server) throws CloseApplicationException
	{
		if (server == null || server.equals(""))
		{
			// The dialog is pre-filled with localhost when no address is known.
			server = "localhost";
		}
		
		return new ServerConnectionDialog((Shell) ShellFactory.getOrCreateShell(), server);
	}
}
