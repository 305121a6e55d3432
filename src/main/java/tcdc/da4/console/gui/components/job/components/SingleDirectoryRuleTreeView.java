/*
 * Composite with a heading, a JFace list of the job's rules and a button panel, stacked in a
 * single-column grid. The list takes its elements from an overridable content provider, with the
 * model's job being edited as input, and the controller made last listens to its selection and
 * fills the button panel. Subclasses change the heading, provider and controller.
 */
package tcdc.da4.console.gui.components.job.components;

import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import tcdc.da4.beans.job.Job;
import tcdc.da4.console.gui.components.ButtonPanel;
import tcdc.da4.console.model.JobEditingModel;
import tcdc.da4.console.model.RuleContentProvider;
import tcdc.da4.console.model.RuleLabelProvider;

public class SingleDirectoryRuleTreeView extends Composite
{
    private Label label;
    private ListViewer listViewer;
    private ButtonPanel buttonPanel;
    
    public SingleDirectoryRuleTreeView(Composite parent, JobEditingModel model, String heading)
    {
        super(parent, SWT.NONE);
        
        setLayout(new GridLayout(1, false));
        
        label = new Label(this, SWT.NONE);
        label.setText(heading);
        label.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
        
        // The content provider is set before the input, since setInput asks the provider for the
        // elements.
        listViewer = new ListViewer(this);
        listViewer.getList().setLayoutData(new GridData(GridData.GRAB_VERTICAL | GridData.GRAB_HORIZONTAL | GridData.FILL_BOTH));
        listViewer.setContentProvider(getListContentProvider(model));
        listViewer.setLabelProvider(getLabelProvider());
        listViewer.setInput(model.getJobBeingEdited());
        
        buttonPanel = new ButtonPanel(this);
        GridData data = new GridData(GridData.FILL_HORIZONTAL | GridData.HORIZONTAL_ALIGN_END);
        data.horizontalSpan = 1;
        buttonPanel.setLayoutData(data);
        
        // Must come last, because the controller reads the selection provider and button panel
        // built above.
        createController(model);
    }
    
    /**
     * Package-private, so only code in this package can reach the panel.
     */
    ButtonPanel getButtonPanel()
    {
        return buttonPanel;
    }
    
    protected void createController(JobEditingModel model)
    {
        new SingleDirectoryRuleTreeController(this, model);
    }
    
    protected IStructuredContentProvider getListContentProvider(JobEditingModel model)
    {
        return new RuleContentProvider(model);
    }
    
    private IBaseLabelProvider getLabelProvider()
    {
        return new RuleLabelProvider();
    }

    public void setInput(Job job)
    {
        listViewer.setInput(job);
    }
    
    public Object getInput()
    {
        return listViewer.getInput();
    }
    
    public ISelectionProvider getSelectionProvider()
    {
        return listViewer;
    }

    /**
     * Setting a selection fires the selection-changed listeners, so picking the first element also
     * lets the controller pass a rule to the model; an empty list gets an empty selection instead.
     */
    public void selectFirstItemIfNothingSelected()
    {
        if(listViewer.getSelection().isEmpty())
        {
            if(listViewer.getList().getItemCount() > 0)
            {
                listViewer.setSelection(new StructuredSelection(listViewer.getElementAt(0)));
            }
            else
            {
                listViewer.setSelection(new StructuredSelection());
            }
        }
    }
    public void refresh()
    {
        // Passing true updates existing labels as well as adding and removing elements.
        listViewer.refresh(true);
    }
}
