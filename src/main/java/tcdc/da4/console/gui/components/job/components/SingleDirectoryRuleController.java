/*
 * Extends the URL location controller so that, when a single directory rule is selected, its
 * directory feeds the inherited URL fields while the rule's own fields, such as the recursive
 * check box, go through a separate binding. The binding reads selectedRule on each call, and any
 * edit through it fires the model's editor notification.
 */
package tcdc.da4.console.gui.components.job.components;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.ISelectionProvider;

import tcdc.da4.beans.rules.SingleDirectoryRule;
import tcdc.da4.console.gui.controls.AbstractControlBinding;
import tcdc.da4.console.gui.controls.ControlBinding;
import tcdc.da4.console.gui.controls.ControlFactory;
import tcdc.da4.console.gui.controls.ControlFactoryException;
import tcdc.da4.console.model.JobEditingModel;

public class SingleDirectoryRuleController extends URLLocationController
{
    private static final Logger log = Logger.getLogger(SingleDirectoryRuleController.class);
    private SingleDirectoryRule selectedRule;
    
    private ControlBinding sdrBinding;
    
    public SingleDirectoryRuleController(ISelectionProvider provider, SingleDirectoryRuleView view, JobEditingModel model)
    {
        super(provider, view, model);
        this.view = view;
    }
    
    /**
     * Created on first use and then reused, so the view's field and this controller share one
     * binding.
     */
    public ControlBinding getSDRBinding()
    {
        if(sdrBinding == null)
            sdrBinding = new SDRControlBinding();
        return sdrBinding;
    }

    /**
     * Three cases: null clears the base fields and refreshes the rule fields; a rule is stored and
     * its mutable directory goes to the base; any other object goes to the base alone, without
     * refreshing the rule fields. Binding errors are logged, not thrown.
     */
    protected void updateDueToSelection(Object selectedObject)
    {
        if(selectedObject == null)
        {
            super.updateDueToSelection(null);
            try
            {
                ControlFactory.getDefault().fromObjectToView(getSDRBinding());
            }
            catch(ControlFactoryException e)
            {
                log.error("Error setting fields on the view, using object " + selectedRule, e);
            }
            return;
        }
        
        if(selectedObject instanceof SingleDirectoryRule)
        {
            selectedRule = (SingleDirectoryRule) selectedObject;
            super.updateDueToSelection(selectedRule.getMutableDirectory());
            try
            {
                ControlFactory.getDefault().fromObjectToView(getSDRBinding());
            }
            catch(ControlFactoryException e)
            {
                log.error("Error setting fields on the view, using object " + selectedRule, e);
            }
        }
        else
        {
            super.updateDueToSelection(selectedObject);
        }
    }
    
    private class SDRControlBinding extends AbstractControlBinding
    {
        public Object getObjectContainingField()
        {
            return selectedRule;
        }
        
        public void modified()
        {
            model.fireEditorNotification();
        }
    }
}
