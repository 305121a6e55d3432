/*
 * Displays a live text summary of the backup system: whether the scheduler is running, how many
 * jobs exist, and how many warnings and errors are unread. It registers itself with the
 * OverviewModel on construction and deregisters in dispose. Each relevant notification re-reads
 * every figure from the model and rewrites all four labels.
 */
package tcdc.da4.console.gui.components.overview;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

import tcdc.da4.console.gui.components.LabelledComposite;
import tcdc.da4.event.JobEvent;
import tcdc.da4.event.ModelEvent;
import tcdc.da4.event.ServerStateChange;
import tcdc.da4.server.interfaces.OverviewModel;
import tcdc.da4.util.Observer;
import tcdc.da4.util.Subject;
import tcdc.da4.util.SubjectException;

public class GeneralOverview extends LabelledComposite implements Observer {
	private static final Logger log = Logger.getLogger(GeneralOverview.class);
	private Label schedulerLabel;
	private Label runningJobs;
	private Label unreadWarnings;
	private Label unreadErrors;
	private OverviewModel model;

	private Composite body;

	/**
	 * Registration happens before initialize(10), so if the model refuses the observer, a
	 * SubjectException is thrown and the widget is never built.
	 */
	public GeneralOverview(Composite parent, OverviewModel model) throws SubjectException {
		super(parent, SWT.NONE, "System status");
		this.model = model;
		this.model.addObserver(this);
		initialize(10);
	}

	protected Control createContents(Composite parent) {
		body = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, true);
		layout.makeColumnsEqualWidth = true;
		layout.verticalSpacing = 0;
		body.setLayout(layout);
		body.setBackground(parent.getBackground());

		schedulerLabel = new Label(body, SWT.CENTER);
		// Each label copies its parent's background, which body itself took from the parent
		// composite, so the text blends into the group.
		setToBackgroundColor(schedulerLabel);

		runningJobs = new Label(body, SWT.CENTER);
		setToBackgroundColor(runningJobs);

		unreadWarnings = new Label(body, SWT.CENTER);
		setToBackgroundColor(unreadWarnings);

		unreadErrors = new Label(body, SWT.CENTER);
		setToBackgroundColor(unreadErrors);

		// Fills the labels once straight away, so the view is not blank until the first
		// notification arrives.
		updateView(model);

		return body;
	}

	@Override
	public void dispose() {
		// Without deregistering, the model would keep notifying a disposed widget.
		if (model != null) {
			try {
				model.removeObserver(this);
			} catch (SubjectException e) {
				log.error("Unable to deregister as an observer from " + model, e);
			}
		}
		super.dispose();
	}

	private void setToBackgroundColor(Control control) {
		control.setBackground(control.getParent().getBackground());
	}

	private void updateView(OverviewModel model) {
		schedulerLabel.setText("The scheduler server is " + (model.isSchedulerRunning() ? "running" : "not running"));
		runningJobs.setText("There are " + model.getNumberOfJobsInSystem() + " jobs in the system");
		unreadWarnings.setText("There are " + model.getNumberOfUnreadWarnings() + " unread warnings");
		unreadErrors.setText("There are " + model.getNumberOfUnreadErrors() + " unread errors");
		// Re-lays out the body because new text can change the labels' preferred widths.
		body.layout(true);
	}

	/**
	 * Notifications arriving after disposal, or carrying no data, are ignored. ModelEvent context
	 * 1 and JobEvent contexts 1 and 2 trigger a refresh; other contexts are dropped.
	 */
	public void subjectNotification(Subject subject, Object data) {
		if (isDisposed() || data == null) {
			return;
		}
		if (data instanceof ModelEvent) {
			ModelEvent event = (ModelEvent) data;
			switch (event.getContext()) {
			case 1:
				updateView(model);
				break;
			}
		}
		if (data instanceof JobEvent) {
			JobEvent event = (JobEvent) data;
			switch (event.getContext()) {
			case 1:
			case 2:
				updateView(model);
				break;
			}
		}
		// The scheduler starting or stopping arrives as a server state change.
		if (data instanceof ServerStateChange) {
			updateView(model);
		}
	}
}
