package tcdc.da4.console.gui.components.job;

import org.apache.log4j.Logger;
import org.eclipse.swt.events.SelectionEvent;

import outlookbar.Item;
import outlookbar.OutlookBar;

import tcdc.da4.beans.job.Job;
import tcdc.da4.console.model.JobEditingModel;
import tcdc.da4.console.model.PlasticineOutlookData;
import tcdc.da4.event.JobEvent;
import tcdc.da4.util.Subject;
import tcdc.da4.util.SubjectException;
import tcdc.da4.util.VetoableObserver;

/**
 * Controls the job detail view, vetoing changes that would lose unsaved edits.
 */
public class JobDetailViewController implements VetoableObserver {
    private static final Logger log = Logger.getLogger(JobDetailViewController.class);
    /**
     * The view being controlled
     */
    private JobDetailView view;

    /**
     * The model of the system which this controller controls
     */
    private JobEditingModel model;

    /** The outlook bar's data; its job item leads to this view. */
    private PlasticineOutlookData barModel;

    /**
     * Constructs a new controller to manage the given view and job editing model
     */
    public JobDetailViewController(JobDetailView view, PlasticineOutlookData barModel, JobEditingModel model) {
        // A null model throws; barModel is used without a check, so it must be non-null as well.
        this.view = view;
        this.barModel = barModel;
        if (model != null) {
            this.model = model;
        } else {
            throw new RuntimeException("Unable to construct this controller, the model cannot be null");
        }
        try {
            barModel.addObserver(this);
            model.addObserver(this);
        } catch (SubjectException e) {
            // A failure is only logged; if barModel rejects the observer, registration with the
            // model is skipped too.
            log.error("Unable to attach as an observer", e);
        }

    }

    /**
     * Stops observing the outlook bar's data and the editing model; the view calls this once it
     * is disposed.
     */
    public void dispose() {
        try {
            barModel.removeObserver(this);
            model.removeObserver(this);
        } catch (SubjectException e) {
            log.error("Unable to remove self as an observer", e);
        }
    }



    /* (non-Javadoc)
     * @see tcdc.da4.util.VetoableObserver#isEventSendable(tcdc.da4.util.Subject, java.lang.Object)
     */
    public boolean isEventSendable(Subject subject, Object data) {
        // Only job editing model events can be vetoed; a change that would replace a modified job
        // asks the user, and false cancels the event.
        if (subject instanceof JobEditingModel) {
            /* we have a change in the model, potential for itemEditor change,
             * check that if the incoming data is not null, that it is not the
             * same as the data which is currently being edited
             */
            
            if (wouldEventResultInEditorChange(data)){
                if (isEditedItemModified()){
                    return view.throwAwayChanges();
                } else{
                    return true;
                }
                
            }else{
                log.debug("Event from " + subject + " having " + data + " would not cause an itemEditor change");
                return true;    
            }
            
        }else if (data instanceof Item && data != barModel.getJobItem() && isEditedItemModified()){
            // The outlook bar asks here before it shows another view; unsaved edits ask the user.
            return view.throwAwayChanges();
        }else{
            return true;
        }
        
        
    }



    /**
     * Compares with the unmodified original, so selecting the job already being edited is not a
     * change.
     */
    private boolean isSameAsExistingJob(Object data) {
        return data.equals(model.getOriginalOfJobBeingEdited());
    }

    /**
     * Notification system
     */
    public void subjectNotification(Subject subject, Object data) {
        // Contexts 1 and 4 both display the job carried in the event; events with no data are
        // ignored.
        if (data==null) return;
        if (subject instanceof JobEditingModel) {
            if (data instanceof JobEvent) {
                JobEvent event = (JobEvent) data;
                switch (event.getContext()) {
                    case 1 :
                    case 4 : {
                        Job newJob = ((Job) event.getData());
                        this.view.showJobForEditing(newJob);
                        break;
                    }
                }
            }
        }
    }
    private boolean wouldEventResultInEditorChange(Object data) {
        boolean editingChange = false;
        // Null data clears editing, a change only if a job is being edited; other data is a change
        // only if it differs from the current job's original.
        if (data == null) {
            editingChange = model.getJobBeingEdited()!=null;
        } else {
            editingChange = model.getJobBeingEdited()!=null && !isSameAsExistingJob(data);
        }
        return editingChange;
    }


    /**
     * Cancels an outlook bar selection if the user wants to keep unsaved changes.
     */
    public void widgetSelected(SelectionEvent e) {
        // Only outlook bar item selections are checked; setting doit to false cancels the
        // selection.
        if (e.getSource() instanceof OutlookBar && e.data instanceof Item) {
            if (isEditedItemModified()){
                if (!view.throwAwayChanges()){
                    e.doit=false;
                }  
            }
            
        }
    }



    boolean isEditedItemModified() {
        Job job = null;
        job = model.getJobBeingEdited();
        if (job == null)
            return false;
        // A job counts as modified when the working copy no longer equals its original; with no
        // job being edited nothing is modified.
        return !model.getJobBeingEdited().equals(model.getOriginalOfJobBeingEdited());
    }
}
