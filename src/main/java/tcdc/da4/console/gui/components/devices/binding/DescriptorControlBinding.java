/*
 * Binds settings controls to whichever descriptor the given source has selected at the moment.
 * Edit notifications are passed on to the owning settings panel.
 */
package tcdc.da4.console.gui.components.devices.binding;

import tcdc.da4.console.gui.components.devices.AbstractSettingsPanel;
import tcdc.da4.console.gui.components.devices.DescriptorSource;
import tcdc.da4.console.gui.controls.AbstractControlBinding;

/**
 * Binds controls to the descriptor currently selected in a descriptor source.
 */
public class DescriptorControlBinding extends AbstractControlBinding {

    private AbstractSettingsPanel panel;

    private DescriptorSource source;
    
    public DescriptorControlBinding(AbstractSettingsPanel panel,DescriptorSource source) {
        this.panel=panel;
        this.source=source;
    }
    /**
     * Looked up on every call rather than kept in a field, so the result always follows the
     * source's current selection.
     */
    public Object getObjectContainingField(){
        return source.getSelectedDescriptor();
    }
    /* (non-Javadoc)
     * @see tcdc.da4.console.gui.controls.AbstractControlBinding#modified()
     */
    public void modified() {
        // The panel, not this binding, decides what a modification means for the settings it
        // shows.
        panel.modified();
    }
    

}
