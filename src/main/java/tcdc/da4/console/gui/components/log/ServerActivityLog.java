package tcdc.da4.console.gui.components.log;

import java.util.List;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import tcdc.da4.beans.job.statistics.JobLog;
import tcdc.da4.console.gui.components.ButtonPanel;
import tcdc.da4.console.gui.components.LabelledComposite;
import tcdc.da4.console.gui.components.actions.AbstractAction;
import tcdc.da4.console.gui.dialogs.SWTDialogs;
import tcdc.da4.console.model.server.BackupSystem;
import tcdc.da4.factory.MessagingException;
import tcdc.da4.server.interfaces.LogEntryIdentifier;
import tcdc.da4.server.interfaces.MessagingService;

/**
 * Displays a client/server activity log.  Supports:
 *   - displaying any backup job logs
 *   - displaying the logs in a tree format
 *   - refreshing the log 
 *   - truncating the logs
 *  
 */
public class ServerActivityLog extends LabelledComposite implements ISelectionChangedListener, MessageListener {

	/**
	 * For logging purposes.
	 */
	private static final Logger log = Logger.getLogger(ServerActivityLog.class);
	/**
	 * The list of log
	 */
	private ListViewer logListing;
	/**
	 *  The tree representation an individual log
	 */
	private TreeViewer logTree;
	/**
	 * The server that we are getting the logs from 
	 */
	private BackupSystem server;
	/**
	 * The text field that allows the log to be truncated to a certain level
	 */
	private Text truncationTextField;
	/**
	 * A label to describe objects that show up in the tree
	 */
	private Label logDetail;
	/**
	 * The composite that shows the log detail
	 */
	private Composite rhs;
	/**
	 * The service that allows us to get log information from the server asynchronously
	 */
	private MessagingService messenger;
	
	/**
	 * Create a new instance of ServerActivityLog
	 * 
	 * @param parent
	 * @param style
	 * @param server
	 * @param messenger
	 */
	public ServerActivityLog(Composite parent, int style, BackupSystem server, MessagingService messenger) {
		super(parent, style, "Backup Activity Log");
		this.server = server;
		this.messenger = messenger;
		initialize();
		try {
			messenger.attachListener("ServerLog", this);
		}
		catch(Exception e) {
			// i don't mind - just means we don't get the logs in realtime
			log.error("Unable to listenin to the topic - you won't see activity logs in realtime", e);
		}
	}
	
	@Override
	public void dispose() {
		try {
			messenger.removeListener("ServerLog", this);
		}
		catch(MessagingException e) {
			log.error("Unable to stop listening to the topic", e);
		}
		super.dispose();
	}
	
	/* (non-Javadoc)
	 * @see tcdc.da4.console.gui.components.LabelledComposite#createContents(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected Control createContents(Composite parent) {
		
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new GridLayout(1, true));
		
		// intially add a button bar to the top of the content
		ButtonPanel panel = new ButtonPanel(container);
		panel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		SashForm logger = new SashForm(container, SWT.NONE);
		logger.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		logListing = new ListViewer(logger, SWT.DEFAULT);
		logListing.setContentProvider(new LogContentProvider());
		logListing.setLabelProvider(new LogLabelProvider());
		logListing.addSelectionChangedListener(this);
		
		rhs = new Composite(logger, SWT.NONE);
		rhs.setLayout(new GridLayout(1, false));
		
		logTree = new TreeViewer(rhs, 
				SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		logTree.setAutoExpandLevel(4);
		logTree.setContentProvider(new LogTreeContentProvider());
		logTree.setLabelProvider(new LogTreeLabelProvider());
		logTree.addSelectionChangedListener(this);
		
		logDetail = new Label(rhs, SWT.WRAP);
		
		GridData gridData = new GridData(GridData.FILL_BOTH);
		logTree.getTree().setLayoutData(gridData);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		logDetail.setLayoutData(gridData);
		
		addButtons(panel);
		
		populateLogListing();
			
		return container;
	}

	/**
	 * Adds the buttons to the top of the control
	 * 
	 * @param panel
	 */
	private void addButtons(ButtonPanel panel) {
		panel.addButtons(new IAction[] { new RefreshLogAction(), 
				new TruncateLogsAction() });
		panel.increaseGridWidthBy(3);
		Label to = new Label(panel, SWT.NONE);
		to.setText("to the latest");
		truncationTextField = new Text(panel, SWT.NONE);
		truncationTextField.setText("100");
		Label items = new Label(panel, SWT.NONE);
		items.setText("items");
	}

	/**
	 * Internal class to handle when the refresh button has been clicked.
	 * Force the log listing to be updated
	 * 
	 * 
	 */
	private class RefreshLogAction extends AbstractAction {

		/**
		 * Create a new instance of RefreshLogAction
		 * 
		 */
		public RefreshLogAction() {
			super("&Refresh Log");
			this.setToolTipText("Refresh the log, from the server");
		}

		/* (non-Javadoc)
		 * @see tcdc.da4.console.gui.components.actions.AbstractAction#run()
		 */
		@Override
		public void run() {
			populateLogListing();
		}
		
	}
	
	/**
	 * Truncate the history of logs
	 * 
	 * 
	 */
	private class TruncateLogsAction extends AbstractAction {

		/**
		 * Create a new instance of TruncateLogsAction
		 * 
		 */
		public TruncateLogsAction() {
			super("&Truncate logs");
			this.setToolTipText("Truncate the logs to a fewer number of entries");
		}

		/* (non-Javadoc)
		 * @see tcdc.da4.console.gui.components.actions.AbstractAction#run()
		 */
		@Override
		public void run() {
			truncateLogs();
		}
		
	}
	
	/**
	 * Truncate the logs to a number of log entries.  The 
	 * log entries kept are the most recent log entries.
	 * 
	 * @see BackupSystem#keepLogs(int)
	 */
	private void truncateLogs() {
		try {
			int truncationAmount = Integer.parseInt(truncationTextField.getText());
			server.keepLogs(truncationAmount);
			populateLogListing();
		}
		catch(NumberFormatException nfe) {
			SWTDialogs.getInstance().information("Incorrect number entered", 
					"You must enter a number for the truncation field", 
					SWTDialogs.OK, SWT.NONE);
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ISelectionChangedListener#selectionChanged(org.eclipse.jface.viewers.SelectionChangedEvent)
	 */
	public void selectionChanged(SelectionChangedEvent event) {
		if(event == null) return;
		
		if(event.getSource() == logListing) {
			IStructuredSelection selection = (IStructuredSelection) event.getSelection();
			Object firstElement = selection.getFirstElement();
			if(firstElement instanceof LogEntryIdentifier) 
				showLogInTree((LogEntryIdentifier) firstElement);
			logDetail.setText("");
		}
		else if(event.getSource() == logTree) {
			StructuredSelection selection = (StructuredSelection) event.getSelection();
			if(selection != null && selection.getFirstElement() != null) {
				logDetail.setText(selection.getFirstElement().toString());
			}
			else logDetail.setText("");
		}
		rhs.layout(true, true);
	}

	/* (non-Javadoc)
	 * @see javax.jms.MessageListener#onMessage(javax.jms.Message)
	 */
	public void onMessage(final Message message) {
		if(message instanceof ObjectMessage) { 
			ObjectMessage objMessage = (ObjectMessage) message;
			try {
				final Object payload = objMessage.getObject();
				if(payload instanceof LogEntryIdentifier) {
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							addLogListing((LogEntryIdentifier) payload);
						}
						
					});
				}
			}
			catch(JMSException jmse) {
				log.error("Unable to extract the message payload", jmse);
			}
		}
	}

	/**
	 * Add the log to the logListing.  Do this when 
	 * we get a log from the origin server.
	 * 
	 * @param entry
	 */
	private void addLogListing(LogEntryIdentifier entry) {
		if(logListing == null || logListing.getInput() == null) return;
		List<LogEntryIdentifier> entries = 
			(List<LogEntryIdentifier>) logListing.getInput();
		entries.add(0, entry);
		logListing.setInput(entries);
	}

	/**
	 * Show a job log in the tree
	 * 
	 * @param entry
	 */
	private void showLogInTree(LogEntryIdentifier entry) {
		JobLog log = server.getLog(entry.getIdentifier());
		logTree.setInput(log);
		logTree.setAutoExpandLevel(4);
	}

	/**
	 * Get the backup system object and populate the log listing using the backup system
	 */
	private void populateLogListing() {
		logListing.setInput(server.getLogList());
	}
}
