/*
 * Lists every named rule in a checkbox table and checks those attached to the SingleDirectoryRule
 * selected in the job editing model, next to a preview table and an "Edit rules" button. User
 * selections and check changes leave the panel only as its own EVT_ events, which a listener such
 * as RuleSelectionController applies to the model. Model and system notifications come back
 * through subjectNotification, which reloads or re-checks the table. Three observer registrations
 * are made at construction and undone on dispose. While the inherited selectingRule flag is set,
 * both the selection listener and subjectNotification ignore what they receive.
 */
package tcdc.da4.console.gui.components.job.panels;

import java.util.Collection;

import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

import tcdc.da4.beans.job.Job;
import tcdc.da4.beans.rules.SingleDirectoryRule;
import tcdc.da4.console.gui.components.ButtonPanel;
import tcdc.da4.console.model.GUIRuleSelection;
import tcdc.da4.console.model.JobEditingModel;
import tcdc.da4.console.model.server.BackupSystem;
import tcdc.da4.event.JobEvent;
import tcdc.da4.event.NamedRuleModelChange;
import tcdc.da4.util.Observer;
import tcdc.da4.util.Subject;
import tcdc.da4.util.SubjectException;

public class RuleSelectionPanel extends AbstractRulePanel implements Observer, DisposeListener {
	/**
	 * Custom event type ids sent through notifyListeners. The controller compares Event.type
	 * against them, so each id must stay distinct.
	 */
	public static final int EVT_RULE_SELECTED = 100;
	public static final int EVT_RULE_UNCHECKED = 103;
	public static final int EVT_RULE_CHECKED = 104;
	public static final int EVT_EDIT_CLICKED = 101;

	private ButtonPanel rulesButtonPanel;
	private Composite detailsGroup;
	private final BackupSystem serverModel;

	public RuleSelectionPanel(Composite parent, BackupSystem serverModel) throws SubjectException {
		super(parent, SWT.NONE);
		this.serverModel = serverModel;

		Group rulesGroup = createRulesListing("Please select the rules to apply to this source", true);
		detailsGroup = new Composite(rulesGroup, SWT.NONE);
		detailsGroup.setLayout(new GridLayout(1, true));
		setupRuleLabel(detailsGroup, "Rule preview");

		included = setupRuleTable(detailsGroup, true, SWT.BORDER, SWT.NONE,
				false);
		included.getTable().setLinesVisible(false);
		rulesButtonPanel = new ButtonPanel(rulesGroup);
		addButtonAndEventPropagator(rulesButtonPanel, "Edit rules",
				EVT_EDIT_CLICKED);

		// Layout and handlers are attached only after every child exists, and the initial checks
		// are set last, once the observers are in place.
		setLayouts(rulesGroup);
		addEventHandlers(serverModel.getJobEditingModel());
		serverModel.getJobEditingModel().getEditorSubject().addObserver(this);
		serverModel.addObserver(this);
		refreshNamedRules();
		addDisposeListener(this);
	}

	/**
	 * Both the listing and the preview table get the same provider, because isIncludeTable is not
	 * consulted.
	 */
	@Override
	protected IStructuredContentProvider getRuleContentProvider(
			boolean isIncludeTable) {
		return new AllNamedRuleContentProvider(
				serverModel.getJobEditingModel());
	}

	/**
	 * Reloads the listing with the model's named rules, then reapplies the checks of the selected
	 * SingleDirectoryRule on top of the new rows.
	 */
	private void refreshNamedRules() {
		getCheckboxViewer().setInput(
				serverModel.getJobEditingModel().getNamedRules());
		selectNamedRules(serverModel.getJobEditingModel());
	}

	/**
	 * Runs when this panel is disposed, also when only its parent or shell is.
	 */
	public void widgetDisposed(DisposeEvent e) {
		// Removes all three observer registrations made at construction.
		serverModel.getJobEditingModel().getEditorSubject().removeObserver(this);
		serverModel.getJobEditingModel().removeObserver(this);
		serverModel.removeObserver(this);
	}

	private void addEventHandlers(final GUIRuleSelection model)
			throws SubjectException {
		// This is the job editing model's own registration, which widgetDisposed removes
		// separately from the editor subject's.
		model.addObserver(this);

		ruleListing.addSelectionChangedListener(new ISelectionChangedListener() {

			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				// Selection changes made while selectingRule is set send no event.
				if (selectingRule) {
					return;
				}
				StructuredSelection selection = (StructuredSelection) event
						.getSelection();
				// With an empty selection getFirstElement is null, and the controller then passes
				// null to setSelectedRule.
				notifyListeners(EVT_RULE_SELECTED,
						createEvent(EVT_RULE_SELECTED,
								selection.getFirstElement()));
			}
		});
		getCheckboxViewer().addCheckStateListener(new ICheckStateListener() {
			@Override
			public void checkStateChanged(CheckStateChangedEvent event) {
				int eventType = (event.getChecked()) ? EVT_RULE_CHECKED
						: EVT_RULE_UNCHECKED;
				notifyListeners(eventType,
						createEvent(eventType, event.getElement()));
			}
		});
	}

	@Override
	public void subjectNotification(Subject subject, Object data) {
		if(selectingRule){
			return;
		}
		if (data instanceof NamedRuleModelChange) {
			NamedRuleModelChange change = (NamedRuleModelChange) data;
			// Context 3 selects the changed rule in the listing and context 4 reloads all named
			// rules. Both return at once, while any other context falls through to the JobEvent
			// test.
			switch (change.getContext()) {
			case 3:
				selectNamedRule(change.getData());
				return;
			case 4:
				refreshNamedRules();
				return;
			}
		}
		if (data instanceof JobEvent) {
			JobEvent event = (JobEvent) data;
			switch (event.getContext()) {
			// Context 8 carries the new job collection, and the editing model is reset with it
			// before the listing reloads, so the rules shown come from the reset model. Every
			// other JobEvent context only reapplies the checks.
			case 8:
				@SuppressWarnings("unchecked")
				Collection<Job> newJobs = (Collection<Job>) event.getData();
				serverModel.getJobEditingModel().resetEditing(newJobs);
				refreshNamedRules();
				break;
			default:
				selectNamedRules(serverModel.getJobEditingModel());
			}

		}
	}

	/**
	 * Checks exactly the named rules of the selected SingleDirectoryRule and clears every check
	 * when none is selected, then gives the preview table new input.
	 */
	private void selectNamedRules(JobEditingModel model) {
		SingleDirectoryRule singleDirectoryRule = model
				.getSelectedSingleDirectoryRule();
		serverModel.getJobEditingModel().getNamedRules();
		getCheckboxViewer()
				.setCheckedElements(
						(singleDirectoryRule != null) ? singleDirectoryRule
								.getNamedRules().toArray() : new Object[0]);
		included.setInput("Some data");
	}

	/**
	 * The listing fills the top left down to the button panel. The details composite takes the
	 * full height on the right at its preferred width, and the button panel sits at the bottom
	 * left under the listing. The outer fill layout leaves a 5 pixel margin at the sides.
	 */
	private void setLayouts(Group rulesGroup) {
		FillLayout fillLayout = new FillLayout();
		fillLayout.marginWidth = 5;
		this.setLayout(fillLayout);
		FormLayout formLayout = new FormLayout();
		formLayout.spacing = 2;
		rulesGroup.setLayout(formLayout);

		FormData data = new FormData();
		data.left = new FormAttachment(0);
		data.top = new FormAttachment(0);
		data.bottom = new FormAttachment(rulesButtonPanel);
		data.right = new FormAttachment(detailsGroup);
		ruleListing.getTable().setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(ruleListing.getTable());
		data.top = new FormAttachment(0);
		data.bottom = new FormAttachment(100);
		data.right = new FormAttachment(100);
		detailsGroup.setLayoutData(data);

		data = new FormData();
		data.left = new FormAttachment(0);
		data.bottom = new FormAttachment(100);
		data.right = new FormAttachment(detailsGroup);
		rulesButtonPanel.setLayoutData(data);
	}

	public CheckboxTableViewer getCheckboxViewer() {
		return (CheckboxTableViewer) ruleListing;
	}

}
