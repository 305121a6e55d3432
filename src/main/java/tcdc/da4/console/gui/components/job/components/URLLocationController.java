package tcdc.da4.console.gui.components.job.components;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;

import tcdc.da4.beans.rules.MutableURI;
import tcdc.da4.console.gui.controls.AbstractControlBinding;
import tcdc.da4.console.gui.controls.ControlBinding;
import tcdc.da4.console.gui.controls.ControlFactory;
import tcdc.da4.console.gui.controls.ControlFactoryException;
import tcdc.da4.console.gui.valid.SimpleValidationProvider;
import tcdc.da4.console.model.JobEditingModel;
import tcdc.da4.event.JobEvent;
import tcdc.da4.util.Formatter;
import tcdc.da4.util.Observer;
import tcdc.da4.util.Subject;
import tcdc.da4.util.SubjectException;

/**
 * A controller for views that allow the
 * selection of URI based data.  This class works with
 * the selection model of other controllers to 
 * update its view when a URI is selected.
 */
public class URLLocationController extends SimpleValidationProvider
					 implements ISelectionChangedListener, Observer, DisposeListener{
	
	private static final Logger log = Logger.getLogger(URLLocationController.class);
	
	/**
	 * The path that is currently selected in the other control
	 */
	private MutableURI selectedPath;

	protected JobEditingModel model;

	protected URLLocationView view;

	private ControlBinding binding;
	private ISelectionProvider provider;

	
	public MutableURI getSelectedPath(){
		return selectedPath;
	}

	
	/**
	 * Constructs a new instance of a URLLocationController that
	 * provides communication and control of the provided 
	 * URLLocationView.  This constructor also hooks up 
	 * in context listeners to handle notifications and changes.
	 * 
	 * @param provider The selection provider this listens to
	 * @param view The view to be controlled
	 * @param model The editing model to communicate with.
	 */
	public URLLocationController(
			final ISelectionProvider provider,
			URLLocationView view,
			JobEditingModel model){
		// The validator comes from the editing model, so this controller validates against the
		// same validator as the rest of the job editor.
		super(model.getEditingValidator());
		
		this.model = model;
		this.view = view;
		// The provider is also kept for select(), so selecting a URI and receiving selection
		// changes go through the same provider.
		provider.addSelectionChangedListener(this);
		view.addDisposeListener(this);
		this.provider = provider;
	
		
		// Both registrations share one try block, so if registering with the editor subject fails,
		// the model registration is skipped too.
		try{
			model.getEditorSubject().addObserver(this);
			model.addObserver(this);
		}catch(SubjectException e){
			log.error("Error attaching to the itemEditor subject as an observer", e);
		}
	}
	
	
	/* (non-Javadoc)
	 * @see org.eclipse.swt.events.DisposeListener#widgetDisposed(org.eclipse.swt.events.DisposeEvent)
	 */
	public void widgetDisposed(DisposeEvent e) {
		// Observers are removed when the view is disposed, so the model stops notifying a
		// controller whose controls are gone.
		model.removeObserver(this);
		model.getEditorSubject().removeObserver(this);
	}
	
	
	
	/**
	 * Sets up the initial behavior of the component associated with this controller
	 */
	protected void initialize(){
		
	}
	
	
	/**
	 * Selects the URI so that it will be populated in the view.
	 * 
	 * @param url The URI to select
	 */
	public void select(MutableURI url){
		// The view is not updated here directly; it is refreshed when the provider reports the
		// change back through selectionChanged.
		this.provider.setSelection(new StructuredSelection(url));
	}
	

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ISelectionChangedListener#selectionChanged(org.eclipse.jface.viewers.SelectionChangedEvent)
	 */
	public void selectionChanged(SelectionChangedEvent event) {
		
		// An empty selection gives a null first element, which clears the selected path and the
		// view.
		IStructuredSelection selection = (IStructuredSelection) event.getSelection();
		updateDueToSelection(selection.getFirstElement());
	}
	
	
	/* (non-Javadoc)
	 * @see tcdc.da4.util.Observer#subjectNotification(tcdc.da4.util.Subject, java.lang.Object)
	 */
	public void subjectNotification(Subject subject, Object data) {
		if(data instanceof JobEvent){
			JobEvent jobEvent = (JobEvent) data;
			// Context 4 clears the selected path; any other event, including non-JobEvent data,
			// only refreshes the view with the current path.
			switch(jobEvent.getContext()){
			case 4:{
				selectedPath = null;
				break;
			}
			default:{
				break;
			}
			}
		}
		updateDueToSelection(selectedPath);
	}
	
	
	public ControlBinding getBinding(){
		// Created lazily and then reused, so every control bound through this controller shares
		// one binding.
		if(binding == null){
			binding = new MutableURIControlBinding();
		}
		return binding;
	}
	
	
	
	/**
	 * Updates the view based on the provided selection
	 * 
	 * @param selectedObject The object that has been selected in the
	 * user view.
	 */
	protected void updateDueToSelection(Object selectedObject){
		
		// Only null or URI selections are taken over
		if(selectedObject == null || selectedObject instanceof MutableURI){
			// Selections of any other type are ignored, and the previous path and view stay as
			// they were.
			selectedPath = (MutableURI) selectedObject;
				
			try {
				ControlFactory.getDefault().fromObjectToView(getBinding());
			} catch (ControlFactoryException e) {
				log.error("Error updating the view from the binding, with object "+ selectedPath);
			}
		}
	}
	
	
	
	
	private class MutableURIControlBinding extends AbstractControlBinding{

		/**
		 * The binding reads selectedPath on every call, so changing the selection retargets it
		 * without a new binding.
		 */
		public Object getObjectContainingField() {
			return selectedPath;
		}


		@Override
		public void modified() {
			// This controller is the source of the editor notification it fires, so listeners can
			// tell where the edit came from.
			model.fireEditorNotification(URLLocationController.this);
		}


		@Override
		public Object beforeSetOnObject(String propertyName, Object value) {
			return super.beforeSetOnObject(propertyName, value);
		}


		@Override
		public String getFormattedValueFor(String propertyName, Object propertyValue) {
		
			// The path value must be non-null here, because toString is called on it before
			// formatting.
			if(propertyName == URLLocationView.PATH_PROPERTY){
				return Formatter.formatPath(propertyValue.toString());
			}else{
				return super.getFormattedValueFor(propertyName, propertyValue);
			}
		}
	}
	
}
