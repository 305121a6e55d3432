/*
 * Location view for a single directory rule: the base URL fields plus a recursive check box bound
 * to the selected rule, followed by the rule selection panel for the backup system.
 */
package tcdc.da4.console.gui.components.job.components;

import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

import tcdc.da4.console.IObjectFactory;
import tcdc.da4.console.gui.components.job.panels.BackupSystemRuleEditorModel;
import tcdc.da4.console.gui.components.job.panels.RuleEditorController;
import tcdc.da4.console.gui.components.job.panels.RuleEditorControllerImpl;
import tcdc.da4.console.gui.components.job.panels.RuleSelectionController;
import tcdc.da4.console.gui.components.job.panels.RuleSelectionPanel;
import tcdc.da4.console.gui.controls.ControlFactory;
import tcdc.da4.console.model.JobEditingModel;
import tcdc.da4.console.model.server.BackupSystem;
import tcdc.da4.util.SubjectException;

public class SingleDirectoryRuleView extends URLLocationView
{   
    public SingleDirectoryRuleView(ISelectionProvider provider, Composite parent, IObjectFactory factory, BackupSystem system)
    {
        super(provider, parent, factory, system);
    }
    
    protected URLLocationController createController(ISelectionProvider provider, JobEditingModel model)
    {
        // Overrides the base hook so the controller field holds a SingleDirectoryRuleController,
        // which the cast in addComponents relies on.
        return new SingleDirectoryRuleController(provider, this, model);
    }
    
    protected void addComponents(ISelectionProvider provider)
    {
        super.addComponents(provider);

        // The check box reads and writes the beRecursive property of whichever rule the
        // controller's binding currently points at.
        ControlFactory.getDefault().createLabelAndButtonField(this, "Recursive?", SWT.CHECK, 
                ((SingleDirectoryRuleController)controller).getSDRBinding(), "beRecursive",
                "Check this if you want the rule to apply to all sub-folders");

        //Rules go here
        RuleEditorController ruleEditorController = new RuleEditorControllerImpl(new BackupSystemRuleEditorModel(system), system.getJobEditingModel(), system);
        // The rule editor works on a model built from the backup system and on the system's job
        // editing model.
        RuleSelectionController selectionController = new RuleSelectionController(system, ruleEditorController);
        RuleSelectionPanel selectionPanel;
		try
		{
	        selectionPanel = selectionController.createView(this);
		}
		catch (SubjectException e)
		{
			// A failure to build the panel becomes an unchecked exception, so the view cannot be
			// created without it.
			throw new RuntimeException("Unable to create the rule selection view");
		}
        GridData gridData = new GridData(GridData.GRAB_VERTICAL | GridData.GRAB_HORIZONTAL | GridData.FILL_BOTH);
        gridData.horizontalSpan = 3;
        selectionPanel.setLayoutData(gridData);
    }
}
