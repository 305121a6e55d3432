package tcdc.da4.console.gui.components;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import tcdc.common.exception.CommonRuntimeException;
import tcdc.da4.console.gui.components.overview.OverviewView;
import tcdc.da4.console.model.table.AbstractTableContentProvider;
import tcdc.da4.event.AbstractEvent;
import tcdc.da4.util.Observer;
import tcdc.da4.util.Subject;
import tcdc.da4.util.SubjectException;

/**
 * A labelled viewer is a labelled composite which itself has a label and a
 * structured viewer.
 */
public abstract class LabelledViewer extends LabelledComposite implements Observer {
    private static final Logger log = Logger.getLogger(LabelledViewer.class);

    // The content provider for the table view.
    protected AbstractTableContentProvider contentProvider;

    // The content of the viewer - this basically contains the viewer and the
    // button panel (when buttons exists).
    protected Composite content;
    protected ButtonPanel buttonPanel;

    /** The viewer to use */
    private StructuredViewer viewer;

    /**
     * Ensure the concrete subclass must override this.
     */
    abstract protected StructuredViewer createViewer(final Composite parent);

    /**
     * Constructor.
     * 
     * @param parent
     *            the parent composite.
     * @param style
     *            the style.
     * @param label
     *            the label to use.
     * @param provider
     *            the content provider for the table view.
     */
    public LabelledViewer(final Composite parent, final int style, final String label,
            final AbstractTableContentProvider provider) {
        
        super(parent, style, label);
        contentProvider = provider;

        try {
            contentProvider.addObserver(this);
        } catch (SubjectException e) {
            throw new CommonRuntimeException("Unable to attach as an observer of the provider " + provider, e);
        }

        setBackground(parent.getBackground());
        initialize(10);
        addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                removeFromProvider();
            }
        });
    }

    /**
     * Removes this viewer as an observer of the content provider, once it is
     * disposed, also when only its parent or shell is.
     */
    private void removeFromProvider() {
        if (contentProvider != null) {
            try {
                contentProvider.removeObserver(this);
            } catch (SubjectException e) {
                log.error("Unable to deregister as an observer from " + contentProvider, e);
            }
        }
    }

    @Override
    protected Control createContents(final Composite parent) {
        // Create the content of this composite - this is so you can easily
        // switch the table view for another viewer
        content = new Composite(parent, SWT.NONE);
        content.setLayout(new FormLayout());

        viewer = createViewer(content);
        viewer.setContentProvider(contentProvider.getContentProvider());
        viewer.setLabelProvider(contentProvider.getLabelProvider());
        final ViewerSorter sorter = contentProvider.getSorter();
        if (sorter != null) {
            viewer.setSorter(sorter);
        }
        viewer.setInput(contentProvider.getInput());

        final FormData data = new FormData();
        data.left = new FormAttachment(0, 0);
        data.right = new FormAttachment(100, 0);
        data.top = new FormAttachment(0, 0);
        data.bottom = new FormAttachment(100, 0);
        viewer.getControl().setLayoutData(data);

        return content;
    }

    // Observer methods
    /**
     * Called when change has occured with the model
     */
    public void subjectNotification(final Subject subject, final Object data) {
        // no point updating a disposed control
        if (isDisposed()) {
            return;
        }
        if (log.isDebugEnabled()) {
            log.debug("Got message from subject " + subject + ", with content: " + data);
        }
        if (data instanceof AbstractEvent) {
            final AbstractEvent event = (AbstractEvent) data;
            final Object input = contentProvider.getInput();
            if (input != null) {
                switch (event.getContext()) {
                case 1:
                case 2:
                case 3:
                case 5:
                case 6:
                case 8:
                case 1000:
                case 1001:
                    // The event is related to something we are interested in
                    getStructuredViewer().setInput(input);
                    break;
                default:
                    // The event is not related to us.
                    break;
                }
            }
            // Ensure that control change is reflected in the overview panel.
            final Control control = getOverviewPanel();
            if (control != null) {
                final Composite overView = (Composite) control;
                overView.layout(true);
            }
        }
    }

    /**
     * Set the input to the structured viewer.
     */
    public void setInput(Object dataForTableView) {
        getStructuredViewer().setInput(dataForTableView);
    }
    
    // Others
    /**
     * Return the selection provider to use.
     * @return
     *          the selection provider to use.
     */
    public ISelectionProvider getSelectionProvider() {
        return getStructuredViewer();
    }
    
    /**
     * Allows the buttons to be added
     * 
     * @param actions
     *            the buttons to add
     */
    public void addButtons(final IAction[] actions) {
        getButtonPanel().addButtons(actions);
    }

    /**
     * Get the OverviewView container, or null if there is none.
     */
    private Control getOverviewPanel() {
        Control control = getParent();
        while (control != null) {
            if (!(control instanceof OverviewView)) {
                control = control.getParent();
            } else {
                return control;
            }
        }
        return null;
    }
    
    /**
     * Get the structured viewer that has been set up as the viewer.
     * 
     * @return the structured viewer.
     */
    protected StructuredViewer getStructuredViewer() {
        return viewer;
    }

    /**
     * Get the button panel, creating it on first use.
     * 
     * @return the button panel
     */
    private ButtonPanel getButtonPanel() {
        // First time - need to create it
        if (buttonPanel == null) {
            // Create button panel
            buttonPanel = new ButtonPanel(content);
            content.setBackground(buttonPanel.getBackground());
            // Reset viewer to fill up content
            FormData data = new FormData();
            data.left = new FormAttachment(0, 0);
            data.right = new FormAttachment(100, 0);
            data.top = new FormAttachment(0, 0);
            data.bottom = new FormAttachment(buttonPanel, 0);
            viewer.getControl().setLayoutData(data);
            // Layout the button panel at the bottom
            data = new FormData();
            data.right = new FormAttachment(100, 0);
            data.bottom = new FormAttachment(100, 0);
            buttonPanel.setLayoutData(data);
        }
        return buttonPanel;
    }
}
