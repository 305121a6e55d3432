/*
 * Declares the model behind the job editor. It keeps a job under edit apart from its original,
 * offers sources, destinations and a selected source to change, and has validators for editing and
 * saving. It is a Subject, and it exposes a second Subject for editor updates. Adding a new job,
 * editing an existing one, saving and resetting change which job is held.
 */
package tcdc.da4.console.model;

import java.util.Collection;
import java.util.List;

import tcdc.da4.beans.job.Job;
import tcdc.da4.beans.job.JobException;
import tcdc.da4.beans.rules.MutableURI;
import tcdc.da4.beans.rules.SingleDirectoryRule;
import tcdc.da4.console.gui.valid.Validator;
import tcdc.da4.util.Observer;
import tcdc.da4.util.Subject;

public interface JobEditingModel extends Subject, GUIRuleSelection {

	public abstract Validator getEditingValidator();

	public abstract Validator getSaveValidator();

	/**
	 * Returns a boolean for whether editing the given job went ahead; cloning the job can throw
	 * CloneNotSupportedException.
	 */
	public abstract boolean editJob(final Job newJobBeingEdited) throws CloneNotSupportedException;

	public abstract Job getJobBeingEdited();

	public abstract Job getOriginalOfJobBeingEdited();

	/**
	 * A Subject separate from the model itself, so editor observers can register apart from
	 * observers of the model.
	 */
	public abstract Subject getEditorSubject();

	public abstract void addNewSourceToEditedJob(SingleDirectoryRule rule);

	public abstract void deleteSourceFromEditedJob(List selectedRules);

	public abstract void addJobIntoSystem() throws CloneNotSupportedException;

	public abstract void save() throws JobException;

	public abstract SingleDirectoryRule getSelectedSingleDirectoryRule();

	public abstract void setSelectedSingleDirectoryRule(SingleDirectoryRule sdr);

	public abstract void fireEditorNotification();

	/**
	 * Overload that takes one Observer, for notifying just that observer.
	 */
	public abstract void fireEditorNotification(Observer observer);

	public abstract void addNewJobDestination(MutableURI location);

	public abstract void removeJobDestinations(List selectedDestinations);

	public abstract void replaceDestination(MutableURI location, MutableURI newLocation);

	public abstract boolean isJobBeingEdited();
	
	void resetEditing(Collection newJobs);

}
