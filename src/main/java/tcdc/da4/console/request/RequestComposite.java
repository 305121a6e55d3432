/*
 * Lays out pending removable requests as rows of a five-column grid and keeps no list of its own,
 * because the child controls are the state. Each row's host label carries the request object and
 * its last label carries the row's creation time. Lookup, removal, countdown refresh and
 * getRequests all scan getChildren() and work by position from the host label.
 */
package tcdc.da4.console.request;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

import tcdc.common.beans.device.request.RemovableRequest;

public class RequestComposite extends Composite
{
	private static final Logger log = Logger.getLogger(RequestComposite.class);

	public RequestComposite(Composite dialogContent)
	{
		super(dialogContent, SWT.NONE | SWT.BORDER);
		setLayout(new GridLayout(5, false));
	}

	// Each request occupies one row of five controls: host, message, OK, Cancel and time left
	public void add(final RemovableRequest request, final RequestDialog dialog)
	{
		Label host = new Label(this, SWT.NONE);
		host.setText(request.getHostMakingRequest());
		host.setData(request);
		Label requestLabel = new Label(this, SWT.NONE);
		requestLabel.setText(request.getMessage());
		requestLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		Button ok = new Button(this, SWT.PUSH);
		ok.setText("OK");
		ok.addSelectionListener(new SelectionListener()
		{

			public void widgetDefaultSelected(SelectionEvent e)
			{
				widgetSelected(e);
			}

			public void widgetSelected(SelectionEvent e)
			{
				dialog.ok(request);
			}

		});

		Button cancel = new Button(this, SWT.PUSH);
		cancel.setText("Cancel");

		cancel.addSelectionListener(new SelectionListener()
		{

			public void widgetDefaultSelected(SelectionEvent e)
			{
				widgetSelected(e);
			}

			public void widgetSelected(SelectionEvent e)
			{
				dialog.cancel(request);
			}

		});

		// Its data holds the creation time in milliseconds, which refresh subtracts from the
		// timeout to get the remaining time.
		final Label timeLeft = new Label(this, SWT.NONE);
		setLabelText(timeLeft, request.getTimeout());
		timeLeft.setData(new Long(System.currentTimeMillis()));
	}

	/**
	 * Integer division truncates toward zero: 1999 ms shows 1s and -500 ms shows 0s.
	 */
	private void setLabelText(final Label label, long timeLeft)
	{
		label.setText(timeLeft / 1000 + "s");
	}

	/**
	 * Disposes the control at the row's first index five times, since each disposal shifts later
	 * children down by one. Example: with rows at 0-4 and 5-9, removing the second disposes index
	 * 5 five times. An unknown request changes nothing.
	 */
	public void remove(RemovableRequest request)
	{
		int startOfRow = findControlWithRequest(request);
		if (startOfRow != -1)
		{
			int numberOfComponents = getChildren().length;
			for (int i = 0; i < 5; i++)
			{
				getChildren()[startOfRow].dispose();
			}
			
			if(log.isDebugEnabled())
			{
				log.debug("Removing GUI components for request " + request + ", started with " + numberOfComponents + " and ended with " + getChildren().length);
			}
		}
	}

	/**
	 * Returns the host label's index for the request whose getId() matches by ==, or -1 if there
	 * is none.
	 */
	private int findControlWithRequest(RemovableRequest request)
	{
		for (int index = 0; index < getChildren().length; index++)
		{
			Control control = getChildren()[index];
			if (control.getData() != null && control.getData() instanceof RemovableRequest)
			{
				RemovableRequest candidate = (RemovableRequest) control.getData();
				if (candidate.getId() == request.getId())
				{
					return index;
				}
			}
		}
		return -1;
	}

	/**
	 * True when no child controls remain, which is how the dialog knows its last row is gone.
	 */
	public boolean noneLeft()
	{
		return getChildren() == null || getChildren().length == 0;
	}

	public void refresh()
	{
		List toBeRemoved = new ArrayList<RemovableRequest>();
		log.debug("Refreshing view containing " + getChildren().length + " children");
		for (int index = 0; index < getChildren().length; index++)
		{
			Control control = getChildren()[index];
			if (control.getData() != null && control.getData() instanceof RemovableRequest)
			{
				RemovableRequest request = (RemovableRequest) control.getData();				
				// The timer label sits four controls after the host label in the same row.
				int timerControlIndex = (index + 4);				
				
				if (getChildren().length >= timerControlIndex)
				{
					Label timerLabel = (Label) getChildren()[timerControlIndex];
					long timeWhenCreated = ((Long) timerLabel.getData()).longValue();
					long now = System.currentTimeMillis();
					long elapsed = (now - timeWhenCreated);
					// Example: a timeout of 30000 for a row created 12000 ms ago gives 18000,
					// shown as 18s; the row expires once remaining goes below zero.
					long remaining = (request.getTimeout() - elapsed);
					log.debug("Setting time remaining to " + remaining);
					setLabelText(timerLabel, remaining);					
					if (remaining < 0)
					{
						toBeRemoved.add(request);
					}
				}
			}
		}

		// Expired rows are removed only after the scan, because disposing inside the index loop
		// would shift children under it.
		Iterator iter = toBeRemoved.iterator();
		while (iter.hasNext())
		{
			RemovableRequest request = (RemovableRequest) iter.next();
			remove(request);
		}
	}
		
	/**
	 * Returns the requests in row order as a new list, so callers may remove rows while iterating
	 * it.
	 */
	public List<RemovableRequest> getRequests()
	{
		List<RemovableRequest> req = new ArrayList<RemovableRequest>();
		for (int index = 0; index < getChildren().length; index++)
		{
			Control control = getChildren()[index];
			if (control.getData() != null && control.getData() instanceof RemovableRequest)
			{
				req.add((RemovableRequest) control.getData());
			}
		}
		return req;
	}
}
