package tcdc.da4.console.gui.components;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import outlookbar.Item;
import outlookbar.OutlookBar;

import tcdc.common.exception.CommonClassesException;
import tcdc.da4.console.IObjectFactory;
import tcdc.da4.console.actions.ActionManagedApplication;
import tcdc.da4.console.gui.IconConstants;
import tcdc.da4.console.gui.Main;
import tcdc.da4.console.gui.components.devices.DevicesView;
import tcdc.da4.console.gui.components.job.JobView;
import tcdc.da4.console.gui.components.log.ServerActivityLog;
import tcdc.da4.console.gui.components.log.ServerLogView;
import tcdc.da4.console.gui.components.options.ServerOptionsView;
import tcdc.da4.console.gui.components.overview.OverviewView;
import tcdc.da4.console.gui.dialogs.SWTDialogs;
import tcdc.da4.console.gui.start.ProgressEvent;
import tcdc.da4.console.gui.start.ProgressListener;
import tcdc.da4.console.model.PlasticineOutlookData;
import tcdc.da4.console.model.server.BackupSystem;
import tcdc.da4.console.prefs.PreferencesFactory;
import tcdc.da4.server.interfaces.RemoteObjectLocator;
import tcdc.da4.util.DefaultSubjectImpl;
import tcdc.da4.util.Subject;
import tcdc.da4.util.SubjectException;

/**
 * This class provides the entry main application window.
 * It provides the swt shell used internally and will ultimately initiate
 * the gui thread, as well as providing subclasses of Composite to provide
 * the different button options and details views in the console.
 */
public class AdminConsoleView extends ActionManagedApplication implements IAdminConsoleView {

	/** The logging channel to deliver messages to */
	private static final Logger log = Logger.getLogger(AdminConsoleView.class);

	/** The name of this window for window settings usage */
	private static final String WINDOW_NAME = "planb";

	/** The sash form used to separate the left and right hand elements of the window */
	private SashForm sashForm;

	/** The composite to hold the stacklayout used for the right hand side views */
	private Composite sashRightHandSide;

	/** The widget used to implement the left hand button panel in the console */
	private OutlookBar bar;

	/** The object factory to request shared resources from, such as the messaging service */
	private IObjectFactory factory;

	/** The implementation of the observable outlook bar data */
	private PlasticineOutlookData data;

	/** The implementation of controller (for the MVC) */
	private IAdminConsoleController controller;

	/** The gui notification subject, notified of each new view presentation */
	private DefaultSubjectImpl viewChangeSubject = new DefaultSubjectImpl();

	/** The mapping between a group 'item' in the button bar and the view that should be shown */
	private Map<Item, Object> itemToViewMap = new HashMap<Item, Object>();

	/** The integer flag identifying the reason the window was closed, by default it will be closed by the user, but this can be changed by either an error event or a disconnect request */
	private int windowCloseReason = WINDOW_NOT_CLOSED;

	/** The implementation of the backup server application model */
	private BackupSystem systemModel;

	/** The object providing feedback to the general user about the state of the application, e.g. this is the Progress listener provided by the application initiation class */
	private ProgressListener listener;

	/**
	 * Only handed on to the devices view.
	 */
	private final RemoteObjectLocator locator;

	/**
	 * Class constructor, creates a new view and and attaches it to the
	 * provided model implementation
	 *
	 * @param factory The object factory used to retrieve shared resources such as the messaging service
	 * @param model The implementation of the observable outlook bar data used by this application
	 * @param systemModel The backup server application model used by the different views
	 * @throws SubjectException Thrown if this view was unable to register with the model as an observer correctly
	 */
	public AdminConsoleView(IObjectFactory factory, PlasticineOutlookData model, BackupSystem systemModel, RemoteObjectLocator locator) throws SubjectException {
		super(null);

		this.factory = factory;
		this.data = model;
		this.systemModel = systemModel;
		this.locator = locator;

		//register to listen to model notifications
		this.data.addObserver(this);

		//set the controller
		setController(new AdminConsoleController(this, systemModel));
	}

	/**
	 * Set the controller in use by this view.
	 *
	 * @param controller The controller to be used by this view
	 */
	public void setController(IAdminConsoleController controller) {
		// Menus are built from the controller only in createContents, so replacing it after the
		// window is open does not change the menus already shown.
		this.controller = controller;
	}

	/**
	 * Returns the controller in use by this view
	 *
	 * @return The controller in use by this view
	 */
	public IAdminConsoleController getController() {
		return controller;
	}

	@Override
	public boolean close() {
		// Settings are saved first, while the contents and their parent shell still exist;
		// super.close() disposes them.
		saveWindowSettings();

		// Drops all view-change observers and unregisters from the outlook bar data, so a closing
		// window gets no further notifications.
		viewChangeSubject.removeAllObservers();
		if (data != null) {
			try {
				data.removeObserver(this);
			}
			catch (SubjectException e) {
				// Rethrown unchecked because close() cannot declare SubjectException.
				throw new RuntimeException("Error calling close", e);
			}
		}
		return super.close();
	}

	/**
	 * This method is called back by the observable model when a button has been selected
	 * by the user. This method changes the detail view panel based on the button selected
	 *
	 * @param subject The model which has changed
	 * @param data The details of the change made to the model
	 */
	public void subjectNotification(Subject subject, Object data) {
		// Null data is ignored, and so is any data that is not an Item.
		if (data == null) {
			return;
		}

		Composite newView;
		if (data instanceof Item) {
			Item item = (Item) data;
			// An item with no mapped view gives null. If nothing is on top yet, that null is still
			// accepted and observers are notified of a change to no view.
			newView = getViewForItem(item);
			StackLayout layout = ((StackLayout) sashRightHandSide.getLayout());
			Control current = layout.topControl;
			if (isNewView(current, newView)) {
				makeVisible(newView);
				// Observers are told only after the new view is on top, and they receive both the
				// old and the new control.
				viewChanged(current, newView);
			}
		}
	}

	/**
	 * Method to notify the gui notifier that the right hand side view has changed
	 *
	 * @param oldView The previous composite in use on the right hand side
	 * @param newView The new composite in use on the right hand side
	 */
	private void viewChanged(Control oldView, Composite newView) {
		viewChangeSubject.doNotify(null, new ViewChangeEvent(this, oldView, newView));
	}

	/**
	 * A basic method that takes a look at the fact that the current view could be null.
	 * If it is null, or if it is not the same as the new view and the new view is not null,
	 * we accept it as a new view.
	 *
	 * @param current The composite which is currently 'visible'
	 * @param newView The composite which has been requested as 'visible'
	 * @return True if the new view should be shown, else false
	 */
	boolean isNewView(Control current, Composite newView) {
		// Example: current null gives true even for a null newView; current A with newView B gives
		// true; current A with newView A or null gives false.
		return current == null || (current != null && ! current.equals(newView) && newView != null);
	}

	/**
	 * Get the Composite element mapped to the item passed as a parameter to this method
	 *
	 * @param item The button panel item which has been selected
	 * @return The composite to display in the right hand panel for the button selected
	 */
	private Composite getViewForItem(Item item) {
		// Lookup relies on Item equality and hashing, since the map is a HashMap keyed on Item.
		if (itemToViewMap.containsKey(item)) {
			return (Composite) itemToViewMap.get(item);
		}
		return null;
	}

	/**
	 * Method which creates the displayed contents of this 'Main' view.
	 * This method is called by the open() method of the superclass
	 *
	 * @param parent The parent element we attach to
	 */
	@Override
	protected Control createContents(Composite parent) {
		// Title and icon are set only when a shell exists.
		if (getShell() != null) {
			getShell().setText(getWindowTitleText());
			getShell().setImage(IconConstants.getImage(IconConstants.COMPUTER));
		}

		// The listener is set in openAndBlock before open(). When the window is opened some other
		// way it is null, and progress messages are dropped.
		sendListenerEvent("Creating console view");

		// setup the sash, with a larger right hand side
		sashForm = new SashForm(parent, SWT.HORIZONTAL);

		// Create the left hand button panel
		bar = createOutlookBar(sashForm);

		// notify the model of the bar so that changes to the table model can
		// trigger changes in the bar (in a sort of reverse flow)
		data.setBar(bar);

		// Must exist before setupDetailViews, because every detail view is created with this
		// composite as its parent.
		sashRightHandSide = new Composite(sashForm, SWT.NONE);

		// setup a stackable layout so the views can be raised and lowered
		StackLayout stackLayout = new StackLayout();
		stackLayout.marginHeight = 5;
		stackLayout.marginWidth = 5;
		sashRightHandSide.setLayout(stackLayout);

		// set the weights of the right and left sides of the sash
		sashForm.setWeights(new int[] { 12, 90 });

		// set the views created on this application
		try {
			// A failure is only logged and the window still opens. Views added before the failure
			// stay mapped; items for the rest have no view, so selecting them shows nothing new.
			setupDetailViews();
		} catch (CommonClassesException e) {
			log.error("Unable to setup the detail views for the main window", e);
		}

		// set all the labels on the buttons and buttons which need to be shown
		// and set the current page preselected
		bar.setup(data);

		// now create the menu (now bar has been populated by all views and
		// buttons)
		manage(controller);
		updateManagedMenus();

		// Saved settings take priority; the 1024x700 default applies only when no settings under
		// WINDOW_NAME could be loaded.
		if (!restoreWindowSettings(parent)) {
			parent.setSize(1024, 700);
		}

		return sashForm;
	}

	/**
	 * Method to return the text which shows in the header bar of the title window
	 *
	 * @return The text to display in the title window header bar
	 */
	private String getWindowTitleText() {
		// Example: "... connected to host (build 123)" when /build.number is on the classpath. A
		// read error leaves the build part out, and a file without the key gives "(build null)".
		String server = PreferencesFactory.getPreferences().getString("server.address");
		String title = "Backup Server Management Console - connected to " + server;
		Properties props = new Properties();
		try {
			InputStream stream = this.getClass().getResourceAsStream("/build.number");
			if (stream != null) {
				try {
					props.load(stream);
					title += " (build " + props.getProperty("build.number") + ")";
				} finally {
					stream.close();
				}
			}
		} catch (IOException e) {
			// ignore this error, do nothing about it
		}

		return title;
	}

	private void saveWindowSettings() {
		Control contents = getContents();
		// Nothing is saved if the contents were never created.
		if (contents != null) {
			Composite parent = contents.getParent();
			if (parent != null) {
				new WindowSettings(parent).save(WINDOW_NAME);
			}
		}
	}

	private boolean restoreWindowSettings(Composite parent) {
		WindowSettings settings = new WindowSettings(parent);
		return settings.load(WINDOW_NAME);
	}

	/**
	 * This method is a key part of the gui construction of this view
	 * and defines which elements are to be created for the different views
	 * available in the application
	 *
	 * @throws CommonClassesException Thrown if there is an error with resource retrieval
	 */
	protected void setupDetailViews() throws CommonClassesException {
		// Every detail view is built here, whether or not it is ever selected. The order of these
		// calls is the order of the progress messages.
		addViewMapping("Overview", data.getOverView(), new OverviewView(sashRightHandSide, SWT.NONE, systemModel));
		addViewMapping("Job editor", data.getJobItem(), new JobView(sashRightHandSide, SWT.NONE, data, factory, systemModel));
		addViewMapping("Devices editor", data.getDevicesItem(), new DevicesView(sashRightHandSide, SWT.NONE, factory, systemModel, locator));
		addViewMapping("Options panel", data.getBackupOptions(), new ServerOptionsView(sashRightHandSide, systemModel));
		addViewMapping("Server log", data.getServerLog(), new ServerLogView(sashRightHandSide, SWT.NONE));
		addViewMapping("Activity log", data.getActivityLog(), new ServerActivityLog(sashRightHandSide, SWT.NONE, systemModel, factory.getMessagingService()));
	}

	/**
	 * A method to add a mapping from the Item in the outlook bar, onto the
	 * Composite which should be displayed on the right hand panel
	 *
	 * @param viewName The name of the view, reported to the progress listener
	 * @param item The outlook bar item
	 * @param view The view shown for the item
	 */
	private void addViewMapping(String viewName, Item item, Object view) {
		// A second mapping for the same item replaces the first.
		itemToViewMap.put(item, view);
		sendListenerEvent("Creating " + viewName);
	}

	private void sendListenerEvent(String message) {
		if (listener != null) {
			listener.progress(new ProgressEvent(message));
		}
	}

	/**
	 * Method to ask for a newly created OutlookBar. This is separated into its own
	 * method so that the creation can be overridden.
	 *
	 * @param parent The parent container of the OutlookBar created by this method
	 * @return A newly created OutlookBar
	 */
	OutlookBar createOutlookBar(Composite parent) {
		return new OutlookBar(parent);
	}

	/**
	 * Method to replace the currently displayed view in the right hand composite with a new Composite. This uses
	 * the StackLayout's topControl element to do this
	 *
	 * @param control Make this control visible
	 */
	void makeVisible(Control control) {
		StackLayout layout = (StackLayout) sashRightHandSide.getLayout();
		// The old top control is hidden before switching, so only one view is visible at a time;
		// passing null leaves the panel empty.
		if (layout.topControl != null) {
			setControlVisibility(layout.topControl, false);
		}

		layout.topControl = control;
		if (layout.topControl != null) {
			setControlVisibility(layout.topControl, true);
		}

		// The layout must be redone for StackLayout to show the new topControl.
		sashRightHandSide.layout();
	}

	/**
	 * Simple method to wrap the setVisible call to the given control
	 *
	 * @param control The control to be shown (or hidden)
	 * @param visible True if the control should be shown, or false if it should be hidden
	 */
	void setControlVisibility(Control control, boolean visible) {
		control.setVisible(visible);
	}

	protected Control getCurrentSelectedView() {
		return ((StackLayout) sashRightHandSide.getLayout()).topControl;
	}

	/**
	 * Blocks in the SWT event loop until the shell is disposed or closeWindow sets a reason other
	 * than WINDOW_NOT_CLOSED, then returns that reason.
	 */
	public int openAndBlock(ProgressListener splashListener) {
		this.listener = splashListener;

		Main.application = this;

		Display display = null;
		// now ready to open, so open and block
		try {
			open();

			// A null splashListener throws here. The exception is caught below, so the method
			// returns WINDOW_CLOSED_DUE_TO_ERROR.
			listener.completed();

			// add a listener to make sure we know when we're closing the window
			Shell shell = getShell();
			// Closing the window from its frame is recorded as WINDOW_USER_EXIT.
			shell.addShellListener(new ShellAdapter() {
				public void shellClosed(ShellEvent e) {
					closeWindow(WINDOW_USER_EXIT);
				}

			});

			// now block
			display = shell.getDisplay();
			while (!shell.isDisposed() && windowCloseReason == IAdminConsoleView.WINDOW_NOT_CLOSED) {
				if (!display.readAndDispatch()) {
					display.sleep();
				}
			}
		} catch (Exception e) {
			// Any exception while opening or dispatching events ends the loop and is reported. The
			// display is disposed if one was obtained, and the caller receives 3.
			windowCloseReason = WINDOW_CLOSED_DUE_TO_ERROR;
			log.error("Error starting console, system will exit", e);
			SWTDialogs.getInstance().showError("Problem starting the console", "Error with backup server", e);
			if (display != null) {
				display.dispose();
			}
		}
		return windowCloseReason;
	}

	public void closeWindow(int reason) {
		// The reason is stored before close(), so it is already set when the event loop next
		// checks it.
		windowCloseReason = reason;
		close();
	}

}
