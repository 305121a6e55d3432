/*
 * Turns messages on the RemovableRequest topic into rows of a shared RequestDialog. onMessage runs
 * on the messaging thread and passes each HandleRequest or RequestHandledMessage to the SWT UI
 * thread with asyncExec, where rows are added or removed. The run loop posts a refresh about once
 * a second so countdowns update and expired rows drop out. A dialog found empty or disposed is
 * closed and forgotten, so the next request builds a new one.
 */
package tcdc.da4.console.request;

import java.net.UnknownHostException;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;

import org.apache.log4j.Logger;
import org.eclipse.swt.widgets.Display;

import tcdc.common.threading.BasicThreadingImplementation;
import tcdc.common.threading.ThreadingException;
import tcdc.common.util.Resolver;
import tcdc.da4.server.interfaces.MessagingService;
import tcdc.da4.server.request.HandleRequest;
import tcdc.da4.server.request.RequestHandledMessage;

public class JMSDialogRequestHandler extends BasicThreadingImplementation implements
        MessageListener
{
	private static final Logger log = Logger.getLogger(JMSDialogRequestHandler.class);
	
	private RequestDialog dialog;
	
	private MessagingService messageService;
	
	public JMSDialogRequestHandler(MessagingService messageService)
	{
		super(true);
		this.messageService = messageService;
		
		try
		{
			// A failed subscription is logged and the handler is still built; it then receives no
			// requests.
			messageService.attachListener("RemovableRequest", this);			
		}
		catch (Exception e)
		{
			log.error(
			        "Unable to subscribe to the removable request message topic. It's going to be hard to change CD's in the server!",
			        e);
		}
	}
		
	@Override
	public void stop() throws ThreadingException
	{
		// Closing here, before the base stop, keeps an open dialog from outliving the handler.
		if (dialog != null)
		{
			dialog.close();
			dialog = null;
		}
		super.stop();
	}

	public void onMessage(Message message)
	{
		if(message instanceof ObjectMessage)
		{			
			ObjectMessage objMsg = (ObjectMessage) message;
			Object payload = null;
			try
            {
	            payload = objMsg.getObject();
            }
            catch (JMSException e)
            {
            	// On extraction failure payload stays null and the null check below skips the
            	// message.
            	log.error("Unable to extract the message from the payload. Cannot process possible request.", e);
            }
            
            if(payload == null)
            {
            	log.debug("Payload of a received message was null. Message skipped");
            	return;
            }
            
            // Payloads of any other type are ignored.
            if(payload instanceof HandleRequest)
            {
            	addRequest((HandleRequest) payload);
            }
            else if( payload instanceof RequestHandledMessage)
            {
            	removeRequest( (RequestHandledMessage) payload);
            }
		}
	}

	private void removeRequest(final RequestHandledMessage done)
    {	
		getDisplay().asyncExec(new Runnable()
		{
			public void run()
			{
				// removeRequest returns true once the last row is gone, so the emptied dialog is
				// closed and dropped.
				if(haveRequestDialog() && getRequestDialog().removeRequest(done.getRequest()))
				{
					getRequestDialog().close();
					dialog = null;
				}
			}
		});
    }

	/**
	 * Reports whether a live dialog with at least one row exists, and as a side effect closes and
	 * clears a dialog that is empty or disposed. Example: a disposed dialog gives dialogDisposed
	 * true and dialogContainsSomeRequests false, so it is closed, set to null and false is
	 * returned.
	 */
	private boolean haveRequestDialog()
    {
		boolean dialogExists = (dialog != null);
		boolean dialogDisposed = (dialog != null && dialog.idDisosed());
		boolean dialogContainsSomeRequests = (!dialogDisposed && dialogExists && !dialog.noneLeft());
		
		if(dialogExists && !dialogContainsSomeRequests)
		{
			dialog.close();
			dialog = null;
			dialogExists = false;
		}
		
	    return dialogExists && dialogContainsSomeRequests && !dialogDisposed;
    }

	private void addRequest(final HandleRequest request)
    {
		getDisplay().asyncExec( new Runnable()
		{
			public void run()
			{
				getRequestDialog().addRequest(request.getRequest());
			}
		});
    }
	
	/**
	 * Builds the dialog lazily with syncExec so it is created on the UI thread, parented to the
	 * active shell, before returning; when called from addRequest's UI runnable, syncExec runs it
	 * inline.
	 */
	public RequestDialog getRequestDialog()
	{		
		if(dialog == null)
		{
			getDisplay().syncExec(new Runnable()
			{
				public void run()
				{
					dialog = new RequestDialog(Display.getCurrent().getActiveShell(), messageService);
				}		
			});
		}
		
		return dialog;
	}
	
	private Display getDisplay()
	{
		Display currentDisplay = Display.getDefault();
		if(currentDisplay == null)
		{
			throw new RuntimeException("Unable to create dialog using SWT syncExec, there is no current or default display");
		}
		return currentDisplay;
	}

	@Override
    protected String getThreadName()
    {
		try
		{
			return "JMS Request Handler on " + Resolver.getLocalHost().getHostName();
		}
		catch (UnknownHostException e)
		{
			return "JMS Request Handler";
		}
    }
	
	@Override
	public void run()
	{
		while(isRunning())
		{	
			try
            {
                // The one-second sleep sets the countdown refresh rate; an interrupt just cuts one
                // wait short and the loop checks isRunning again.
                Thread.sleep(1000);
            }
            catch (InterruptedException e)
            {
            }
			
			getDisplay().asyncExec(new Runnable()
			{
				public void run()
				{
					if(haveRequestDialog())
					{
						// refresh returns true when expiry left no rows, in which case the dialog
						// is closed.
						if(getRequestDialog().refresh())
						{
							getRequestDialog().close();
							dialog = null;
						}
					}
				}	
			});			
		}
		log.debug("Timer thread exiting it's run method");
	}
}
