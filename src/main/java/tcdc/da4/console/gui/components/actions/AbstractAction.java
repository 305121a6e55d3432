package tcdc.da4.console.gui.components.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Extends a standard JFACE "Action" so that its enabled state depends on
 * the visibility of an SWT view and/or on the selection of a selection provider.
 * <p>
 * The action is enabled only when the dependent view is visible and the
 * selection provider has a non-empty selection. Override
 * <code>calculateSelectionState</code> to customize this behaviour.
 * </p>
 */
public abstract class AbstractAction extends Action implements Listener, ISelectionChangedListener, DisposeListener {

    private Composite viewToListenTo;
    private ISelectionProvider provider;


    /**
     * true by default.
     */
    protected boolean isDependentViewVisible = true;

    /**
     * true by default.
     */
    protected boolean hasSelection = true;


    private int style;


    /**
     * Create an Action which is attached to the passed Composite
     * @param text
     * @param descriptor
     * @param viewToListenTo
     */
    public AbstractAction(String text, ImageDescriptor descriptor, Composite viewToListenTo) {
        this(text, descriptor, viewToListenTo, null);
    }

    public AbstractAction(String text, ImageDescriptor descriptor, ISelectionProvider selProvider) {
        this(text, descriptor, null, selProvider);
    }

    /**
     * Create an Action which is attached to a selection provider
     * @param text
     * @param selProvider
     */
    public AbstractAction(String text, ISelectionProvider selProvider) {
        this(text, null, null, selProvider);
    }

    public AbstractAction(String text) {
        this(text, null, null, null);
    }

    public AbstractAction(String text, ImageDescriptor descriptor) {
        this(text, descriptor, null, null);
    }

    public AbstractAction(String text, ImageDescriptor descriptor, Composite viewToListenTo, ISelectionProvider selProvider) {
        super(text, descriptor);

        this.viewToListenTo = viewToListenTo;
        this.provider = selProvider;

        // With a view to depend on, the action starts disabled until a Show event arrives. Without
        // a view the flag stays true and never blocks enabling.
        if (viewToListenTo != null) {
            isDependentViewVisible = false;
            viewToListenTo.addListener(SWT.Show, this);
            viewToListenTo.addListener(SWT.Hide, this);


            /* Add an event handler for the "Dispose" event because when the view
             * is closed, we MUST detach the various listeners from the providers
             * otherwise the listeners will be called!! These listeners must be
             * removed from the providers which do not belong to the view!!
             */
            viewToListenTo.addDisposeListener(this);
        }

        // A provider likewise starts with no selection. Without a provider, hasSelection stays
        // true.
        if (provider != null) {
            hasSelection = false;
            provider.addSelectionChangedListener(this);
        }

        // This runs after both flags are set, so the first enabled state reflects them. An
        // override of calculateSelectionState is called here before the subclass constructor body
        // has run.
        setEnabledFromState();
    }

	/**
	 * The provider may outlive the view, so all listeners are removed when the view is disposed.
	 * Otherwise selection events would keep reaching this action.
	 */
	public void widgetDisposed(DisposeEvent e) {
		if (viewToListenTo != null) {
			viewToListenTo.removeListener(SWT.Show, this);
			viewToListenTo.removeListener(SWT.Hide, this);
		}

		if (provider != null)
			provider.removeSelectionChangedListener(this);

	}


	/**
     * Tracks whether the dependent view is shown or hidden.
     *
     * @param event Event
     */
    public void handleEvent(Event event) {
        // Any event other than a Show on the dependent view, including Hide, marks the view as not
        // visible.
        isDependentViewVisible = ( (event.widget).equals(viewToListenTo) && (event.type == SWT.Show));
        setEnabledFromState();
    }

    /**
     * This is the only place the flags become the enabled state. The setters below do not call it,
     * so call it after using them.
     */
    protected void setEnabledFromState() {
        setEnabled(calculateSelectionState());
    }

    // Override to perform custom behavior
    protected boolean calculateSelectionState() {
        return isDependentViewVisible && hasSelection;
    }

    protected void setHasSelection(boolean hasSelection) {
        this.hasSelection = hasSelection;
    }

    protected void setDependentViewVisible(boolean isDependentViewVisible) {
        this.isDependentViewVisible = isDependentViewVisible;
    }

    /**
     * Update the availability of the action on the basis of the currently selected element.
     *
     * @param event SelectionChangedEvent
     */
    public void selectionChanged(SelectionChangedEvent event) {
        // An empty selection disables the action. Any non-empty selection counts, whatever its
        // element types.
        hasSelection = !event.getSelection().isEmpty();
        setEnabledFromState();
    }

	public void setStyle(int style) {
		this.style = style;
	}

	public int getStyle() {
		return style;
	}

}
