package tcdc.da4.console.gui.components.job.panels;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.jface.viewers.ArrayContentProvider;

import tcdc.da4.console.gui.components.ButtonPanel;
import tcdc.da4.console.gui.components.LargeLabel;
import tcdc.da4.console.model.RuleLabelProvider;

/**
 * Provides common functionality across the panels
 * that either edit rules or view them.
 */
public class AbstractRulePanel extends Composite{

	
	/**
	 * These names are the column properties passed to the cell modifier and also the column header
	 * texts.
	 */
	private final static String columnElement = "Element";
	private final static String columnCondition = "Condition";
	private final static String columnValue = "Value";
	
	/**
	 * excluded may stay null, and selectNamedRule skips it. included must be set before
	 * selectNamedRule is called.
	 */
	protected TableViewer excluded;
	protected TableViewer included;

	protected TableViewer ruleListing;
	/**
	 * Set only while selectNamedRule runs, to block reentry.
	 */
	protected boolean selectingRule;
	

	/**
	 * Prepares the composite for this widget and initializes the
	 * states as needed.
	 * @param parent
	 * @param style
	 */
	public AbstractRulePanel(Composite parent, int style){
		super(parent, style);
		
		
	}
	
	
	/**
	 * Creates the rules listing for user interaction, this populates
	 * the ruleListing with the constructed viewer.
	 * 
	 * @param listingText The text to use as the title in the group
	 * 
	 * @param checkableItems If true, the rules are chosen as a checklist
	 *  items and the viewer to be constructed is a CheckboxViewer
	 * 
	 * @return The new Group containing the rule listing
	 */
	protected Group createRulesListing(String listingText,
			boolean checkableItems) {
		
		Group rulesGroup = new Group(this, SWT.SHADOW_ETCHED_IN);
		rulesGroup.setText(listingText);
	
		// Create the list
		if (checkableItems) {
			// A checklist viewer shows rules as checkable items; otherwise the table is plain.
			ruleListing = CheckboxTableViewer.newCheckList(rulesGroup, SWT.BORDER);
		} else {
			ruleListing = new TableViewer(rulesGroup, SWT.BORDER);
		}
		
		// Set the content provider
		ruleListing.setContentProvider(new ArrayContentProvider());
	
		// Set the label provider
		ruleListing.setLabelProvider(new RuleLabelProvider());
		// The default sorter orders the rules by their label text.
		ruleListing.setSorter(new ViewerSorter());
		
		return rulesGroup;
	}


	protected TableViewer setupRuleTable(Composite parent,
			boolean include) {
		// Defaults are a bordered table, an 80 pixel height hint and editable cells.
		return setupRuleTable(parent, include, SWT.BORDER, 80, true);
	}
	
	
	protected TableViewer setupRuleTable(Composite parent, 
			boolean include,
			int style, 
			int heightHint, 
			boolean setupCellEditors){
		
		Table table = new Table(parent, style);
		table.setLinesVisible(true);
		GridData gridData = new GridData(GridData.FILL_BOTH);
		gridData.heightHint = heightHint;
		table.setLayoutData(gridData);
		
		// Create the table
		TableViewer tableViewer = new TableViewer(table);
		
		// The order here determines where elements are placed
		tableViewer.setColumnProperties(new String[] {columnElement, columnCondition, columnValue});
		// The include flag decides whether this table shows a rule's include or exclude parts.
		tableViewer.setContentProvider(getRuleContentProvider(include));
		tableViewer.setCellModifier(new RuleExpressionCellModifier(tableViewer));
		tableViewer.setLabelProvider(new NamedRuleLabelProvider());
		
		// Without cell editors the cells cannot be edited in place, even though the cell modifier
		// is set.
		if(setupCellEditors){
			tableViewer.setCellEditors(createCellEditors(table));
		}
		
		// Create the columns
		TableColumn column = new TableColumn(table, SWT.LEFT, 0);
		column.setWidth(80);
		column.setResizable(true);
		column.setText(columnElement);
		
		column = new TableColumn(table, SWT.LEFT, 1);
		column.setWidth(80);
		column.setResizable(true);
		column.setText(columnCondition);
		
		column = new TableColumn(table, SWT.LEFT, 2);
		column.setWidth(90);
		column.setResizable(true);
		column.setText(columnValue);
		
		return tableViewer;
	}


	
	/**
	 * Returns the content provider that provides the content for this rule
	 * editor panel.
	 * @return The new instance of the provider.
	 */
	protected IStructuredContentProvider getRuleContentProvider(boolean include){
		return new NamedRuleContentProvider(include);
	}
	
	
	
	/**
	 * Creates the cell editors necessary for the editable elements
	 * found within the rule viewer.  The array returned is ordered in
	 * the order represented by the column properties collection:
	 * 
	 * <ul>
	 * <li> 0: The cell editor for the element
	 * <li> 1: The cell editor for the condition
	 * <li> 2: The cell editor for the value
	 * </ul>
	 * @param table
	 * @return the cell editors for the table
	 */
	private CellEditor[] createCellEditors(Table table){
		
		// Array index i edits column property i, so it must follow the order given to
		// setColumnProperties.
		CellEditor[] editors = new CellEditor[3];
		// A combo cell editor works with the index of the chosen item, so reordering these strings
		// changes the values the cell modifier receives.
		editors[0] = new ComboBoxCellEditor(table, new String[] {"path", "file", "full file name", "extension"});
		editors[1] = new ComboBoxCellEditor(table, new String[] {"contains", "equals", "starts with", "ends with", "matches"});
		editors[2] = new TextCellEditor(table, SWT.SINGLE);
		
		return editors;		
	}
	
	
	/**
	 * Sets up the label that shows the selected rule easily in 
	 * form of a label
	 * 
	 * @param ruleDetailsGroup The group to which the rule label
	 * is attached.
	 * 
	 * 
	 */
	protected void setupRuleLabel(Composite  ruleDetailsGroup, String labelText){
		
		LargeLabel ruleLabel = new LargeLabel(ruleDetailsGroup, labelText);
		ruleLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		ruleLabel.setFontSize(10);
	}
	
	
	
	protected void addButtonEventPropagator(Button button, final int type){
		button.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				// The button press is re-sent as an event of the given type from this composite,
				// with null data, to listeners added for that type.
				notifyListeners(type, createEvent(type, null));
			}
		});
	}
	
	
	protected Button addButtonAndEventPropagator(ButtonPanel buttonPanel, 
			String text, final int eventType){

		Button button = buttonPanel.addButton(text);
		addButtonEventPropagator(button, eventType);
		return button;
	}
	
	
	/**
	 * Creates an event of the given type that contains the
	 * provided data within its data member.
	 * 
	 * @param eventType The type of event.
	 * @param data The data for the event.
	 * 
	 * @return The constructed event object.
	 */
	protected Event createEvent(int eventType, Object data){
		Event evt = new Event();
		evt.type = eventType;
		evt.data = data;
		return evt;
	}
	
	
	protected void selectNamedRule(Object data){
		
		// setSelection notifies selection listeners, and this flag stops that notification from
		// re-entering this method.
		if(selectingRule){		
			return;
		}
		
		try{
			selectingRule = true;
			
			if(data == null){
				// A null rule clears the listing selection and the inputs of both tables.
				ruleListing.setSelection(new StructuredSelection());
			}else if(!data.equals(((StructuredSelection) ruleListing.getSelection()).getFirstElement())){
				ruleListing.setSelection(new StructuredSelection(data), true);
			}
			
			// Both tables take the same rule; each content provider's include flag picks which
			// parts it shows.
			included.setInput(data);
			if(excluded != null){
				excluded.setInput(data);
			}
			
		}finally{
			// Reset in finally, so an exception cannot leave later selections blocked.
			selectingRule = false;
		}
	}


	protected TableViewer getExcluded() {
		return excluded;
	}


	protected TableViewer getIncluded() {
		return included;
	}
	
	
	
}
