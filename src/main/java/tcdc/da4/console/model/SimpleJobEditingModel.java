/*
 * Edits a backup job on a working clone and leaves the original alone until save. Edits change the
 * clone and notify editorSubject; starting an edit, creating a job and saving also notify the
 * model's own observers with a JobEvent. Saving clones the edit once more and strips named rules
 * the BackupSystem doesn't hold. It then adds a new job or replaces the original, and makes the
 * saved copy the original for later comparison. editJob and addJobIntoSystem go ahead only when
 * canEventBeProcessed agrees, and on success they clear the rule and source selections.
 */
package tcdc.da4.console.model;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

import tcdc.da4.beans.job.Job;
import tcdc.da4.beans.job.JobException;
import tcdc.da4.beans.job.JobImpl;
import tcdc.da4.beans.rules.MutableURI;
import tcdc.da4.beans.rules.NamedRule;
import tcdc.da4.beans.rules.SingleDirectoryRule;
import tcdc.da4.console.gui.SWTSubject;
import tcdc.da4.console.gui.valid.Validator;
import tcdc.da4.console.model.server.BackupSystem;
import tcdc.da4.event.JobEvent;
import tcdc.da4.event.NamedRuleModelChangeImpl;
import tcdc.da4.util.Observer;
import tcdc.da4.util.Subject;

public class SimpleJobEditingModel extends SWTSubject
		implements JobEditingModel {
	private static final Logger log = Logger
			.getLogger(SimpleJobEditingModel.class);
	/**
	 * Gives the list of named rules and receives saved jobs.
	 */
	private BackupSystem system;
	/**
	 * Edit-level updates go here, apart from the job-level events this model sends to its own
	 * observers.
	 */
	private SWTSubject editorSubject = new SWTSubject();
	/**
	 * Null for a job made by addJobIntoSystem and not yet saved; save uses this to choose between
	 * adding and replacing.
	 */
	private Job originalJob;
	private Job jobBeingEdited;
	private SingleDirectoryRule selectedSDR;
	private NamedRule selectedNamedRule;
	private Validator editorValidator = new Validator();
	private Validator saveValidator = new Validator();
	
	public SimpleJobEditingModel(final BackupSystem system) {
		this.system = system;
		// The provider reads jobBeingEdited each time it validates, so it always checks the
		// current edit. editorValidator gets no provider here.
		saveValidator.addProvider(new JobValidationProvider(){
			@Override
			Job getJob() {
				return jobBeingEdited;
			}});
	}
	
	public void setSelectedRule(final NamedRule rule) {
		this.selectedNamedRule = rule;
		// Sends change code 3 even when the rule is the same as before.
		editorSubject.doNotify(editorSubject, new NamedRuleModelChangeImpl(3, rule));
	}
	
	public NamedRule getSelectedRule() {
		return selectedNamedRule;
	}
	
	public void addNamedRule(final SingleDirectoryRule selectedSingleDirectoryRule, final NamedRule rule) {
		selectedSingleDirectoryRule.getNamedRules().add(rule);
		fireEditorNotification();
		// Notifies editors twice: once for the list change and once for the new selection.
		setSelectedRule(rule);
	}
	
	public void removeNamedRule(final SingleDirectoryRule selectedSingleDirectoryRule, final NamedRule rule) {
		selectedSingleDirectoryRule.getNamedRules().remove(rule);
		fireEditorNotification();
		setSelectedRule(rule);
	}
	
	public List<NamedRule> getNamedRules() {
		return system.getNamedRules();
	}
	
	/**
	 * Does nothing when no job is being edited.
	 */
	public void resetEditing(final Collection newJobs){
		if(jobBeingEdited == null)
			return;
		final String existingJobName = jobBeingEdited.getJobName();
		for (final Iterator iter = newJobs.iterator(); iter.hasNext();) {
			final Job job = (Job) iter.next();
			// A different object with the same name starts a new edit through editJob, so unsaved
			// changes to the old clone are lost.
			if(job.getJobName().equals(existingJobName)){
				try {
					editJob(job);
				} catch (final CloneNotSupportedException e) {
					throw new RuntimeException("Unable to edit the job " + job, e);
				}
			}
		}
	}
	
	public boolean editJob(final Job job) throws CloneNotSupportedException {
		// Null or vetoed jobs give false. The same instance gives true without cloning again, so
		// current edits are kept.
		if (job == null)
			return false;
		final boolean canEventBeProcessed = canEventBeProcessed(this, job);
		if (canEventBeProcessed) {
			if (originalJob != job) {
				originalJob = job;
				// Edits go to this clone, so the original stays unchanged until save replaces it.
				jobBeingEdited = (Job) originalJob.clone();
				// The old selections belong to the previous copy; the views select again.
				selectedNamedRule = null;
				selectedSDR = null;
				if(log.isDebugEnabled()){
					log.debug("Original job has hashCode " + originalJob.hashCode() + ", sdrs: " + originalJob.getRules().hashCode() + ", " + originalJob.getRecurrence().hashCode());
					log.debug("New (edited job) has hashCode " + jobBeingEdited.hashCode() + ", sdrs: " + jobBeingEdited.getRules().hashCode() + ", " + jobBeingEdited.getRecurrence().hashCode());
				}
				// Model observers get event code 4 before editors get their update.
				doNotify(this, new JobEvent(4, jobBeingEdited));
				fireEditorNotification();
				return true;
			}else
				return true;
		}
		return false;
	}
	
	public Job getJobBeingEdited() {
		return jobBeingEdited;
	}

        @Override
	public Job getOriginalOfJobBeingEdited() {
		return originalJob;
	}

        @Override
	public Subject getEditorSubject() {
		return editorSubject;
	}
	
        @Override
	public void addNewSourceToEditedJob(final SingleDirectoryRule rule) {
        	// Each of the editing methods below does nothing when no job is being edited.
        	if(jobBeingEdited == null)
        		return;
		jobBeingEdited.getRules().add(rule);
		fireEditorNotification();
	}
	
        @Override
	public void deleteSourceFromEditedJob(final List selectedRules) {
		// An empty or null selection throws even when no job is being edited.
		if(selectedRules == null || selectedRules.size() == 0)
			throw new RuntimeException("Unable to delete the selected rules - none were specified");
		if(jobBeingEdited == null)
			return;
		jobBeingEdited.getRules().removeAll(selectedRules);
		fireEditorNotification();
	}
	
        @Override
	public void addJobIntoSystem() throws CloneNotSupportedException {
		final Job newJob = new JobImpl();
		newJob.setJobName("New backup job");
		// Only after approval does the new job replace the current edit. With originalJob null,
		// the next save adds it instead of replacing.
		if(canEventBeProcessed(this, newJob)){
			originalJob = null;
			jobBeingEdited = newJob;
			selectedNamedRule = null;
			selectedSDR = null;
			doNotify(this , new JobEvent(1, jobBeingEdited));
			fireEditorNotification();
		}
	}
	
        @Override
	public void save() throws JobException {
		try{
            Job jobToSave = null;
            try {
                // A separate copy goes to the system, so later edits to jobBeingEdited don't
                // change the stored job.
                jobToSave = (Job) getJobBeingEdited().clone();
            } catch (Exception e) {
                throw new JobException("Unable to make a new clone of the recently saved job", e);
            }
            // Both copies are stripped so the edit matches what was saved.
            jobBeingEdited.stripRulesThatDontExistIn(system.getNamedRules());
            jobToSave.stripRulesThatDontExistIn(system.getNamedRules());
            
            if (getOriginalOfJobBeingEdited() == null) {
				log.debug("Job was added to the system");
				system.addJobToSystem(jobToSave);
				// The server numbers its own copy, with the highest id yet; both copies here take
				// it, so the next save replaces the stored job.
				for (final Job stored : system.getJobs()) {
					if (stored.getId() > jobToSave.getId()) {
						jobToSave.setId(stored.getId());
						jobBeingEdited.setId(stored.getId());
					}
				}
			} else {
				log.debug("Original job was replaced with the new edited one");
				system.replaceJobinSystem(getOriginalOfJobBeingEdited(),
						jobToSave);
			}
			if (log.isDebugEnabled()) {
				log.debug("Original job has hashCode "
						+ (originalJob == null ? "null (no original job)"
								: originalJob.hashCode() + ""));
				log.debug("New (edited job) has hashCode "
						+ jobBeingEdited.hashCode());
				log.debug("Are new job and original the same? "
						+ jobBeingEdited.equals(originalJob));
			}
			// The saved copy becomes the original, so isJobBeingEdited compares later edits
			// against what was saved.
			originalJob = jobToSave;
			doNotify(this, new JobEvent(6,
					jobBeingEdited));
			fireEditorNotification();
		}catch(final Exception e){
			throw new JobException("Unable to save the recently edited job", e);
		}
	}
	
        @Override
	public SingleDirectoryRule getSelectedSingleDirectoryRule() {
		return selectedSDR;
	}
	
        @Override
	public void setSelectedSingleDirectoryRule(final SingleDirectoryRule rule) {
		// Editors are notified only on a real change: null replacing a selection, or a rule not
		// equal to the current one. Setting null when nothing is selected does nothing.
		if(rule == null && selectedSDR != null){
			this.selectedSDR = rule;
			fireEditorNotification();
		}else if(rule != null && !rule.equals(selectedSDR)){
			this.selectedSDR = rule;
        	fireEditorNotification();
		}
	}

        @Override
	public void fireEditorNotification() {
		// Event code 5 goes to every editor observer, with this model as the source.
		editorSubject.doNotify(this, new JobEvent(5, jobBeingEdited));
	}
	
        @Override
	public void fireEditorNotification(final Observer observer){
		// Same event, sent only to the given observer.
		editorSubject.doNotify(this, new JobEvent(5, jobBeingEdited), observer);
	}

        @Override
	public void addNewJobDestination(final MutableURI location) {
		if(getJobBeingEdited() == null)
			return;
		getJobBeingEdited().addDestination(location);
		fireEditorNotification();
	}

        @Override
	public void removeJobDestinations(final List selectedDestinations) {
		if(getJobBeingEdited() == null)
			return;
		getJobBeingEdited().removeDestinations(selectedDestinations);
		fireEditorNotification();
	}

        @Override
	public void replaceDestination(final MutableURI location, final MutableURI newLocation) {
		if(getJobBeingEdited() == null)
			return;
		// A location not among the destinations leaves the job unchanged and sends no
		// notification.
		if(getJobBeingEdited().getDestinations().contains(location)){
			getJobBeingEdited().removeDestination(location);
			getJobBeingEdited().addDestination(newLocation);
			fireEditorNotification();
		}
	}
	
        @Override
	public Validator getEditingValidator(){
		return editorValidator;
	}

        @Override
	public Validator getSaveValidator() {
		return saveValidator;
	}
	
        @Override
	public boolean isJobBeingEdited(){
		// With an original, gives true only when the edit no longer equals it, meaning there are
		// unsaved changes. For a new unsaved job, any job present gives true.
		final boolean haveJobToEdit = jobBeingEdited != null;
		final boolean haveOriginalJob = originalJob != null;
		if(haveOriginalJob){
			return haveJobToEdit && haveOriginalJob && !originalJob.equals(jobBeingEdited);
		}
		return haveJobToEdit;
	}
}
