/*
 * Formats FTP descriptor values for display. It appends "s" to the timeout and leaves every other
 * property to the general descriptor binding.
 */
package tcdc.da4.console.gui.components.devices.binding;

import tcdc.da4.console.gui.components.devices.AbstractSettingsPanel;
import tcdc.da4.console.gui.components.devices.DescriptorSource;

/**
 * Control binding for FTP descriptors, formatting the timeout in seconds.
 */
public class FTPDescriptorControlBinding extends DescriptorControlBinding {

    public FTPDescriptorControlBinding(AbstractSettingsPanel panel,DescriptorSource controller) {
        super(panel,controller);
    }
    
    public String getFormattedValueFor(String property,Object value){
        if (property.equals("timeout")){
            // A value of 30 shows as "30s"; the value is shown as stored, with no unit conversion.
            return value+"s";
        }else{
            return super.getFormattedValueFor(property,value);
        }
    }

}
