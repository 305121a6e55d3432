/*
 * Turns CD-ROM descriptor values into display text. Capacity in bytes becomes whole megabytes and
 * write speed gets an "x" suffix. Any other property falls through to the general descriptor
 * binding.
 */
package tcdc.da4.console.gui.components.devices.binding;

import tcdc.da4.console.gui.components.devices.AbstractSettingsPanel;
import tcdc.da4.console.gui.components.devices.DescriptorSource;

/**
 * Control binding for CD-ROM descriptors, formatting capacity and write speed.
 */
public class CDROMDescriptorControlBinding extends DescriptorControlBinding {

    public CDROMDescriptorControlBinding(AbstractSettingsPanel panel,DescriptorSource controller) {
        super(panel,controller);
    }
    
    public String getFormattedValueFor(String property,Object value){
        if (property.equals("capacityInBytes")){
            // Parses the value's string form as a long and divides by 1,048,576 with integer
            // division. So 734003200 shows as "700 MB", and anything under one megabyte shows as
            // "0 MB". A non-numeric value throws NumberFormatException.
            return ""+Long.parseLong(value.toString())/(1024*1024)+" MB";
        }else if (property.equals("writeSpeed")){
            // No conversion is done, so a stored 52 shows as "52x".
            return ""+value+"x";
        }else{
            return super.getFormattedValueFor(property,value);
        }
        
    }
    
}
