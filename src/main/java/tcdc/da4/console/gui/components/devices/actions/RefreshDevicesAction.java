/*
 * Provides an action that asks the devices view to reload its devices from the server when run.
 */
package tcdc.da4.console.gui.components.devices.actions;

import org.eclipse.swt.widgets.Composite;

import tcdc.da4.console.gui.IconConstants;
import tcdc.da4.console.gui.components.actions.AbstractAction;
import tcdc.da4.console.gui.components.devices.IDevicesView;

public class RefreshDevicesAction extends AbstractAction {
    private IDevicesView view;

    public RefreshDevicesAction(IDevicesView view) {
        // The view is cast to Composite for the base constructor, so the view passed in must
        // itself be an SWT Composite or construction throws ClassCastException.
        super("&Refresh Devices", IconConstants.getIcon(IconConstants.REFRESH_ICON), (Composite) view);
        this.setToolTipText("Refresh the devices from the server");
        this.view = view;
    }

    public void run() {
        this.view.refreshDevices();
    }
}
