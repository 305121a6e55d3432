/*
 * Shows server log events pushed over the messaging service in a scrollable SWT list, with the
 * newest at the top. The constructor builds the widgets and only then subscribes to the ServerLog
 * topic, and dispose unsubscribes before the widget tree is torn down. Each ObjectMessage carrying
 * a log4j LoggingEvent is handled on the UI thread: its stack trace lines and a timestamped
 * message line are inserted at the top, and the list is trimmed to 1000 items. A Clear Log button
 * empties the list.
 */
package tcdc.da4.console.gui.components.log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;

import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.eclipse.jface.action.IAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.List;

import tcdc.common.factory.FactoryException;
import tcdc.da4.console.ObjectFactory;
import tcdc.da4.console.gui.components.ButtonPanel;
import tcdc.da4.console.gui.components.LabelledComposite;
import tcdc.da4.console.gui.components.actions.AbstractAction;
import tcdc.da4.factory.MessagingException;
import tcdc.da4.server.interfaces.MessagingService;

/**
 * Shows the information from the server log, in the GUI.
 * 
 * 
 */
public class ServerLogView extends LabelledComposite implements MessageListener {

	/**
	 * The widget that all log information is appended to
	 */
	private List logList;
	/**
	 * The scrollable composite for the log container
	 */
	private ScrolledComposite scrollableLogContainer;
	/**
	 * Composite within the scrolled component that the logList is put on
	 */
	private Composite logContainer;
	/**
	 * The service to listen on for new messages
	 */
	private MessagingService messagingService;

	/**
	 * For logging purposes.
	 */
	private static final Logger log = 
		Logger.getLogger(ServerLogView.class);

	/**
	 * Create a new instance of ServerLogView
	 * 
	 * @param parent
	 * @param style
	 * @throws FactoryException
	 */
	public ServerLogView(Composite parent, int style) throws FactoryException {
		super(parent, style, "Backup Server Log");
		initialize();
		// Subscribing after initialize means the list already exists when the first message
		// arrives.
		messagingService = ObjectFactory.getInstance().getMessagingService();
		messagingService.attachListener("ServerLog", this);
	}

	/* (non-Javadoc)
	 * @see tcdc.da4.console.gui.components.LabelledComposite#createContents(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected Control createContents(Composite parent) {
		
		Composite fullContainer = new Composite(parent, SWT.NONE);
		fullContainer.setLayout(new GridLayout(1, true));
		
		// intially add a button bar to the top of the content
		ButtonPanel panel = new ButtonPanel(fullContainer);
		panel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		scrollableLogContainer = 
			new ScrolledComposite(fullContainer, 
					SWT.H_SCROLL | SWT.V_SCROLL);
	    scrollableLogContainer.setExpandHorizontal(true);
	    scrollableLogContainer.setExpandVertical(true);
	    scrollableLogContainer.setLayoutData(new GridData(GridData.FILL_BOTH));
		
	    logContainer = new Composite(scrollableLogContainer, SWT.NONE);
		logContainer.setLayout(new FillLayout());
		
		logList = new List(logContainer, SWT.NONE);
		
		panel.addButtons(new IAction[] { 
				new AbstractAction("Clear Log") {
			public void run() {
					logList.removeAll();
				}
			} });
		
	    scrollableLogContainer.setContent(logContainer);
	    // The scrolled area's minimum size follows the list's preferred size, so scroll bars
	    // appear once the content outgrows the view; onMessage recomputes it after each insertion.
	    scrollableLogContainer.setMinSize(logContainer.computeSize(SWT.DEFAULT, SWT.DEFAULT));
	      
		return fullContainer;
	}

	@Override
	public void dispose() {
		try {
			// A failure to detach is only logged, so disposal of the widgets still goes ahead.
			messagingService.removeListener("ServerLog", this);
		}
		catch(MessagingException ex) {
			log.error("Unable to detach from the messaging server", ex);
		}
		super.dispose();
	}

	/* (non-Javadoc)
	 * @see javax.jms.MessageListener#onMessage(javax.jms.Message)
	 */
	public void onMessage(final Message message) {
		if(message instanceof ObjectMessage) {
			// onMessage may be called off the UI thread, so all widget access is posted to the SWT
			// display thread.
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					// The view may have been disposed between posting and running, so the queued
					// update is dropped.
					if(isDisposed()) return;
					try {
						Object payload = ((ObjectMessage) message).getObject();
						if(payload instanceof LoggingEvent) {
							LoggingEvent event = (LoggingEvent) payload;
							if(event.getThrowableStrRep()!= null && 
									event.getThrowableStrRep().length > 0) {
								// Trace lines are inserted at index 0 from last to first so they
								// keep their order: for lines [a, b], the list becomes [b] and
								// then [a, b], and the header line added next sits above them.
								for(int index = event.getThrowableStrRep().length-1; index >= 0; index --) {
									String data = event.getThrowableStrRep()[index];
									logList.add("     "+data, 0);
								}
							}
							// The timestamp is the console's current time when the update runs, in
							// short date and time style, not the time stored in the event.
							logList.add(SimpleDateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date())+
									" - "+ event.getRenderedMessage(), 0);
							
							logList.setRedraw(false);
							scrollableLogContainer.setMinSize(logContainer.computeSize(SWT.DEFAULT, SWT.DEFAULT));
							
							// The oldest items sit at the bottom, so removing index 1000
							// repeatedly keeps the newest 1000; with 1003 items, three removals
							// occur.
							while(logList.getItemCount() > 1000) {
								logList.remove(1000);
							}
							// Selecting item 0 highlights the newest line.
							logList.setSelection(0);
							logList.setRedraw(true);
						}
					}
					catch(JMSException jmse) {
						log.error("Unable to extract the object from the message", jmse);
					}
				}
			});
		}
	}

}
