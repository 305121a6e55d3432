/*
 * Shows pending removable requests in a non-blocking JFace dialog built around one
 * RequestComposite, and reports each decision back over the messaging service. A per-row OK or
 * Cancel, or the two bulk buttons, removes the row, marks the request handled and cancelled or
 * not, and sends a RequestHandledMessage on the RemovableRequest topic.
 */
package tcdc.da4.console.request;

import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import tcdc.common.beans.device.request.RemovableRequest;
import tcdc.da4.server.interfaces.MessagingService;
import tcdc.da4.server.request.RequestHandledMessage;

public class RequestDialog extends Dialog
{
	private static final Logger log = Logger.getLogger(RequestDialog.class);
	private Composite dialogContent;
	private RequestComposite requests;
	private MessagingService messenger;

	/**
	 * Cancels every remaining row before the base class closes the dialog.
	 */
	@Override
	protected void cancelPressed()
	{
		cancel();
		super.cancelPressed();
	}

	@Override
	protected void okPressed()
	{
		ok();
		super.okPressed();
	}

	public RequestDialog(Shell parent, MessagingService messenger)
	{
		super(parent);
		this.messenger = messenger;
		setShellStyle(SWT.DIALOG_TRIM);
		setBlockOnOpen(false);
	}

	@Override
	protected Control createDialogArea(final Composite parent)
	{
		// dialogContent stays set after creation, and addRequest checks whether it is disposed to
		// tell whether the shell must be built again.
		this.dialogContent = (Composite) super.createDialogArea(parent);
		this.requests = new RequestComposite(dialogContent);
		this.requests.setLayoutData(new GridData(GridData.FILL_BOTH));		
		return dialogContent;
	}

	/**
	 * Replaces the default buttons with the two bulk actions, keeping the standard OK and Cancel
	 * ids so okPressed and cancelPressed handle them.
	 */
	@Override
	protected void createButtonsForButtonBar(final Composite parent)
	{
		super.createButton(parent, IDialogConstants.OK_ID, "OK All Outstanding", true);
		super.createButton(parent, IDialogConstants.CANCEL_ID, "Cancel All Outstanding", false);		
	}

	public synchronized void addRequest(RemovableRequest request)
	{
		// the first row is sized in before the shell is shown: once shown over another window,
		// the size it is shown with sticks. A dialog closed by OK or Cancel all opens anew.
		boolean opening = (dialogContent == null || dialogContent.isDisposed());
		if(opening)
		{
			create();
		}
		requests.add(request, this);
		resize();
		if(opening)
		{
			open();
		}
	}

	/**
	 * Returns true when the removal left no rows; an unknown request leaves the rows unchanged.
	 */
	public synchronized boolean removeRequest(RemovableRequest request)
	{
		requests.remove(request);
		resize();
		return requests.noneLeft();
	}

	public boolean noneLeft()
	{
		return requests.noneLeft();
	}

	public synchronized boolean refresh()
	{
		requests.refresh();
		return requests.noneLeft();
	}

	/**
	 * The row is removed before the notification is sent, so a failed send, which is only logged,
	 * still leaves the row gone.
	 */
	public void ok(RemovableRequest request)
	{
		removeRequest(request);
		request.setRequestHandled(true);
		request.setRequestCancelled(false);
		sendNotification(request);
	}

	public void cancel(RemovableRequest request)
	{
		removeRequest(request);
		request.setRequestHandled(true);
		request.setRequestCancelled(true);
		sendNotification(request);
	}

	/**
	 * Iterates a snapshot from getRequests, since each ok call disposes a row.
	 */
	public void ok()
	{
		List requests = this.requests.getRequests();
		for (Iterator iter = requests.iterator(); iter.hasNext();)
		{
			RemovableRequest request = (RemovableRequest) iter.next();
			ok(request);
		}
	}

	public void cancel()
	{
		List requests = this.requests.getRequests();
		for (Iterator iter = requests.iterator(); iter.hasNext();)
		{
			RemovableRequest request = (RemovableRequest) iter.next();
			cancel(request);
		}
	}

	private void sendNotification(RemovableRequest request)
	{
		try
		{
			RequestHandledMessage message = new RequestHandledMessage(request);
			log.debug("Sending message " + message);
			messenger.sendMessage("RemovableRequest", message);
		}
		catch (Exception e)
		{
			log.error("Unable to send notification message", e);
		}
	}

	/**
	 * initializeBounds recomputes the shell size, so the dialog grows or shrinks with its rows.
	 */
	private void resize()
	{
		initializeBounds();
	}

	/**
	 * Any failure, such as getContents() being null before the shell is created, counts as
	 * disposed.
	 */
	public boolean idDisosed()
	{
		try
		{
			return getContents().isDisposed();
		}
		catch(Throwable t)
		{
			return true;
		}		
	}
}
