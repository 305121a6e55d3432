package tcdc.da4.console.gui.components;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * When the view on the console panel has changed.
 * 
 * @see AdminConsoleView
 */
public class ViewChangeEvent {

    private Composite newView;
    private Control oldView;
    private AdminConsoleView adminConsoleView;

    /**
     * Constructor.
     * 
     * @param adminConsoleView
     *            the console view that this event is to appear.
     * @param oldView
     *            the old view that was replaced by the new view.
     * @param newView
     *            the view that is being set to the given console view (the old
     *            view is possibly null).
     */
    public ViewChangeEvent(final AdminConsoleView adminConsoleView, final Control oldView, final Composite newView) {
        super();
        this.adminConsoleView = adminConsoleView;
        this.oldView = oldView;
        this.newView = newView;
    }

    /** @return the new view that has been set. */
    public Composite getNewView() {
        return newView;
    }

    /** @return the old view that was previously displayed. */
    public Control getOldView() {
        return oldView;
    }

    /** @return the AdminConsoleView that this event was created for. */
    public AdminConsoleView getAdminConsoleView() {
        return adminConsoleView;
    }
}
