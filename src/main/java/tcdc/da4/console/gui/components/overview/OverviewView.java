/*
 * Lays out the overview tab with a FormLayout. The general status summary spans the top, a
 * right-aligned button panel sits just below it, and a remainder area fills the rest with the
 * running jobs tree and queued jobs table stacked vertically. The four actions are wired here: run
 * now follows the queued table's selection, stop job follows the running tree's selection, and the
 * two scheduler actions start or stop the backup system's scheduler.
 */
package tcdc.da4.console.gui.components.overview;

import org.eclipse.jface.action.IAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import tcdc.common.exception.CommonRuntimeException;
import tcdc.da4.console.gui.components.ButtonPanel;
import tcdc.da4.console.gui.components.LabelledComposite;
import tcdc.da4.console.gui.components.LabelledTableView;
import tcdc.da4.console.gui.components.LabelledTreeTableViewer;
import tcdc.da4.console.model.server.BackupSystem;
import tcdc.da4.console.model.table.QueuedJobsTableProvider;
import tcdc.da4.console.model.table.RunningJobsTableProvider;
import tcdc.da4.server.interfaces.OverviewModel;

/**
 * Contains:
 * a general overview.
 * a running jobs table.
 * a table of queued jobs.
 *
 */
public class OverviewView extends LabelledComposite {
    private OverviewModel model;
    private Composite body;
    private BackupSystem server;
    private SchedulerAction startScheduler;
    private SchedulerAction stopScheduler;
    private IAction runJobNow;
    private IAction stopJobNow;

    public OverviewView(Composite parent, int style, BackupSystem server) {
        super(parent, style, "Overview");
        this.server = server;
        this.model = server.getOverviewModel();
        initialize();
    }

    /**
     * Any failure while building is rethrown as a CommonRuntimeException, including the
     * SubjectException a GeneralOverview can throw when registering with the model.
     */
    protected Control createContents(Composite parent) {
        body = new Composite(parent, SWT.NONE);
        FormLayout layout = new FormLayout();
        layout.marginHeight = 10;
        layout.marginWidth = 10;
        body.setLayout(layout);
        body.setBackground(parent.getBackground());
        try {
            GeneralOverview control = new GeneralOverview(body, model);
            FormData controlData = new FormData();
            controlData.left = new FormAttachment(0, 0);
            controlData.right = new FormAttachment(100, 0);
            controlData.top = new FormAttachment(0, 0);
            control.setLayoutData(controlData);

            // Must come before the addButtons call below, because this call sets the
            // startScheduler and stopScheduler fields. Called later, the button array would hold
            // nulls.
            ButtonPanel buttonPanel = createStartStopButtons(control);

            Composite contentRemainder = new Composite(body, SWT.NONE);
            FormData remainderData = new FormData();
            remainderData.left = new FormAttachment(0, 0);
            remainderData.right = new FormAttachment(100, 0);
            // The remainder starts 10 pixels below the button panel and reaches the bottom edge,
            // so the two job views take all the remaining height.
            remainderData.top = new FormAttachment(buttonPanel, 10);
            remainderData.bottom = new FormAttachment(100, 0);
            contentRemainder.setLayoutData(remainderData);
            // FillLayout gives the running and queued views equal shares of the vertical space.
            FillLayout fillLayout = new FillLayout(SWT.VERTICAL);
            layout.marginHeight = 10;
            contentRemainder.setLayout(fillLayout);

            LabelledTreeTableViewer runningView = new LabelledTreeTableViewer(contentRemainder, "Running Jobs", new RunningJobsTableProvider(model));
            LabelledTableView queueView = new LabelledTableView(contentRemainder, "Queued Jobs", new QueuedJobsTableProvider(model));

            runJobNow = new RunJobNowAction(queueView.getSelectionProvider(), server);
            stopJobNow = new StopJobNowAction(runningView.getSelectionProvider(), server);

            buttonPanel.addButtons(new IAction[]{runJobNow, stopJobNow, startScheduler, stopScheduler});
        } catch (Exception se) {
            throw new CommonRuntimeException("Unable to establish an observer", se);
        }
        return body;
    }

    /**
     * The panel is a child of body, not of parent; parent only serves as the control it is
     * attached below. With no left attachment, the panel keeps its own width against the right
     * edge.
     */
    private ButtonPanel createStartStopButtons(Composite parent) {
        ButtonPanel panel = new ButtonPanel(body);
        startScheduler = new SchedulerAction(server, true);
        stopScheduler = new SchedulerAction(server, false);
        FormData data = new FormData();
        data.right = new FormAttachment(100, 0);
        data.top = new FormAttachment(parent, 0);
        panel.setLayoutData(data);
        return panel;
    }
}
