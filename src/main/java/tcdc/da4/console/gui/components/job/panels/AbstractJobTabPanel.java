package tcdc.da4.console.gui.components.job.panels;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import tcdc.da4.beans.job.Job;
import tcdc.da4.console.model.server.BackupSystem;
import tcdc.da4.event.JobEvent;
import tcdc.da4.util.Observer;
import tcdc.da4.util.Subject;
import tcdc.da4.util.SubjectException;

/**
 * Provides a panel that can be used within a tab on the editor page
 * for Jobs.
 * 
 * <p>
 * This abstract component automatically attempts to be hooked
 * into the update events specified by the JobEditingModel.
 */
public abstract class AbstractJobTabPanel extends Composite implements Observer {
	
	private static final Logger log = Logger.getLogger(AbstractJobTabPanel.class);
	/**
	 * The AD4 system that this panel is linked to.  This element provides
	 * access to the JobEditingModel that is being used by this instance.
	 */
	protected BackupSystem system;
	
	
	/**
	 * Creates a new instance of this panel with the 
	 * provided system.
	 * 
	 * @param parent
	 * @param system
	 */
	public AbstractJobTabPanel(Composite parent, BackupSystem system) {
		super(parent, SWT.NONE);
		this.system = system;
		
		try{
			// Registration happens during construction. If it fails, the failure is only logged
			// and the panel never gets update events.
			system.getJobEditingModel().getEditorSubject().addObserver(this);
		}catch(SubjectException e){
			log.error("Unable to attach to the job editing model", e);
		}
	}

	
	@Override
	public void dispose(){
		try{
		// The observer is removed before the widget is disposed, so no notification reaches a
		// disposed panel.
		system.getJobEditingModel().getEditorSubject().removeObserver(this);
		}catch(SubjectException e){
			log.error("Unable to remove self as an observer",e);
		}
		super.dispose();
	}
	
	/* (non-Javadoc)
	 * @see tcdc.da4.util.Observer#subjectNotification(tcdc.da4.util.Subject, java.lang.Object)
	 */
	public void subjectNotification(Subject subject, Object data) {
		// Null notifications carry no event and are ignored.
		if(data == null){
			return;
		}
		
		if(data instanceof JobEvent){
			JobEvent event = (JobEvent) data;
			switch(event.getContext()){
				// Only these contexts refresh the panel, and for each of them the event data must
				// be a Job, or the cast fails.
				case 1:
				case 3:
				case 4:
				case 5:
				case 6:{
					updateView((Job) event.getData());
					break;
				}
			}
		}
	}
	

	/**
	 * Returns the Job that is related to this panel, this is
	 * typically the job associated with the JobEditingModel
	 * provided here.
	 * 
	 * @return The job associated with this panel
	 */
	protected Job getJob(){
		// This reads the model's current job, which need not be the job carried by an event.
		return system.getJobEditingModel().getJobBeingEdited();
	}
	

	/**
	 * Updates this view from the provided job, this is
	 * called whenever a change occurs to the underlying
	 * job bean.
	 * 
	 * @param job The job that has been updated.
	 */
	protected abstract void updateView(Job job);
}
