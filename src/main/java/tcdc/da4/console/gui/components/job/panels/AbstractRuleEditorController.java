package tcdc.da4.console.gui.components.job.panels;

import org.eclipse.swt.events.DisposeListener;

import tcdc.da4.console.model.JobEditingModel;

/**
 * Provides the fundamental controller to a rule editor
 * panel, this controller listens for events in the 
 * included composite as well as providing a communication
 * link further.
 */
public abstract class AbstractRuleEditorController implements 
DisposeListener{

	
	/**
	 * Never null: the constructor rejects null. widgetDisposed is left to subclasses.
	 */
	private final JobEditingModel editingModel;
	
	/**
	 * Construct a new rule editor controller that
	 * provides a communication path to the editingModel
	 * context for controlling its view.
	 * 
	 * @param editingModel The editing model to use to communicate
	 * edits.  This must not be null.
	 */
	public AbstractRuleEditorController(JobEditingModel editingModel){
		// Failing here means getEditingModel never has to be checked for null.
		if(editingModel == null){
			throw new RuntimeException("The editing model cannot be null, it is used by the panel controllers");
		}
		this.editingModel = editingModel;
	}

	
	/**
	 * Returns the editing model associated with this controller.
	 * 
	 * @return a non-null JobEditingModel instance
	 */
	protected JobEditingModel getEditingModel(){
		return editingModel;
	}
	

}
