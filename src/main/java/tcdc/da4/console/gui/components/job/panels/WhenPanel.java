/*
 * Lets the user choose a job's recurrence through two tabs, "Never" and "Cron-like"; the second
 * holds five field groups (minutes, hours, days, weekdays, months) bound to the job editing model.
 * Switching tabs replaces the job's recurrence with a fresh one from ObjectFactory and fires an
 * editor notification. updateView goes the other way: it picks the tab from the job's recurrence
 * and loads a CronRecurrence into each group. Both directions rely on the tab indices, so index 0
 * must stay "Never" and index 1 the cron tab.
 */
package tcdc.da4.console.gui.components.job.panels;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

import tcdc.common.factory.FactoryException;
import tcdc.da4.beans.job.Job;
import tcdc.da4.beans.job.recurrence.CronRecurrence;
import tcdc.da4.beans.job.recurrence.Never;
import tcdc.da4.beans.job.recurrence.Recurrence;
import tcdc.da4.console.gui.components.job.components.CronRecurrenceGroup;
import tcdc.da4.console.gui.components.job.components.DaysCronRecurrenceGroup;
import tcdc.da4.console.gui.components.job.components.HoursCronRecurrenceGroup;
import tcdc.da4.console.gui.components.job.components.MinutesCronRecurrenceGroup;
import tcdc.da4.console.gui.components.job.components.MonthsCronRecurrenceGroup;
import tcdc.da4.console.gui.components.job.components.WeekdaysCronRecurrenceGroup;
import tcdc.da4.console.model.JobEditingModel;
import tcdc.da4.console.model.server.BackupSystem;
import tcdc.da4.factory.ObjectFactory;

public class WhenPanel extends AbstractJobTabPanel implements SelectionListener {
    private final static Logger log = Logger.getLogger(WhenPanel.class);
    private CronRecurrenceGroup minutesGroup;
    private CronRecurrenceGroup hoursGroup;
    private CronRecurrenceGroup daysGroup;
    private CronRecurrenceGroup weekDaysGroup;
    private CronRecurrenceGroup monthsGroup;
    private TabFolder recurrenceTab;
    private ScrolledComposite cronControl;

    /**
     * The cron control is built before the tabs are added, and the order of the addTabItem calls
     * fixes the indices: 0 for Never, 1 for Cron-like.
     */
    public WhenPanel(Composite parent, BackupSystem system) {
        super(parent, system);
        this.setLayout(new FillLayout());
        recurrenceTab = new TabFolder(this, SWT.NONE);
        recurrenceTab.addSelectionListener(this);
        createCronControl(system.getJobEditingModel());
        addTabItem("Never", createNeverControl());
        addTabItem("Cron-like", cronControl);
    }

    @Override
    public void widgetDefaultSelected(SelectionEvent e) {

    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Tab changes made while no job is being edited leave the model untouched.
        JobEditingModel editingModel = system.getJobEditingModel();
        if (editingModel.getJobBeingEdited() == null) {
            return;
        }
        if (e.getSource() instanceof TabFolder) {
            TabFolder folder = (TabFolder) e.getSource();
            Recurrence newRecurrence;
            // Each tab switch replaces the job's recurrence with a new one from the factory, so
            // cron settings made earlier are not carried over to the job.
            try {
                ObjectFactory objectFactory = new ObjectFactory();
                // tab 0 is "Never", any other tab is the cron-like recurrence
                if (folder.getSelectionIndex() == 0) {
                    newRecurrence = objectFactory.createRecurrence(1);
                } else {
                    newRecurrence = objectFactory.createRecurrence(8);
                }
                editingModel.getJobBeingEdited().setRecurrence(newRecurrence);
                // Observers are told of the change only after the new recurrence is set on the
                // job.
                editingModel.fireEditorNotification();
            } catch (FactoryException e1) {
                log.error("Unable to create a new recurrence", e1);
            }
        }
    }

    /**
     * The Never tab holds only a centred notice that the job will not run.
     */
    private Composite createNeverControl() {
        Composite neverControl = new Composite(recurrenceTab, SWT.NONE);
        neverControl.setLayout(new FillLayout());
        Label label = new Label(neverControl, SWT.CENTER);
        label.setText("The job is disabled, and will not be executed by the Scheduler");
        return neverControl;
    }

    private void addTabItem(String text, Control control) {
        TabItem item = new TabItem(recurrenceTab, SWT.DEFAULT);
        item.setText(text);
        item.setControl(control);
    }

    private void createCronControl(JobEditingModel model) {
        cronControl = new ScrolledComposite(recurrenceTab, SWT.V_SCROLL | SWT.H_SCROLL);
        cronControl.setExpandHorizontal(true);
        cronControl.setExpandVertical(true);
        Composite cronComposite = new Composite(cronControl, SWT.NONE);
        // Five equal-width columns, one for each field group in the order minutes, hours, days,
        // weekdays, months, with each group aligned to the top of its cell.
        GridLayout layout = new GridLayout(5, true);
        cronComposite.setLayout(layout);
        minutesGroup = new MinutesCronRecurrenceGroup(cronComposite, model);
        minutesGroup.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING | GridData.VERTICAL_ALIGN_BEGINNING));
        hoursGroup = new HoursCronRecurrenceGroup(cronComposite, model);
        hoursGroup.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER | GridData.VERTICAL_ALIGN_BEGINNING));
        daysGroup = new DaysCronRecurrenceGroup(cronComposite, model);
        daysGroup.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER | GridData.VERTICAL_ALIGN_BEGINNING));
        weekDaysGroup = new WeekdaysCronRecurrenceGroup(cronComposite, model);
        weekDaysGroup.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER | GridData.VERTICAL_ALIGN_BEGINNING));
        monthsGroup = new MonthsCronRecurrenceGroup(cronComposite, model);
        monthsGroup.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END | GridData.VERTICAL_ALIGN_BEGINNING));
        cronControl.setContent(cronComposite);
        // The minimum size is the content's preferred size, so scroll bars appear once the tab is
        // smaller than the five groups need. It is computed after all groups have been added.
        cronControl.setMinSize(cronComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
    }

    @Override
    protected void updateView(Job job) {
        Recurrence recurrence = job.getRecurrence();
        if (recurrence instanceof Never) {
            recurrenceTab.setSelection(0);
        } else {
            recurrenceTab.setSelection(1);
        }
        if (recurrence instanceof CronRecurrence) {
            CronRecurrence cronRecurrence = (CronRecurrence) job.getRecurrence();
            minutesGroup.updateFromModel(cronRecurrence);
            hoursGroup.updateFromModel(cronRecurrence);
            daysGroup.updateFromModel(cronRecurrence);
            weekDaysGroup.updateFromModel(cronRecurrence);
            monthsGroup.updateFromModel(cronRecurrence);
        }
    }
}
