/*
 * Points the options controls at a Configuration object. setConfiguration swaps that object in
 * place, so a refresh can rebind to newly fetched server data without creating a new binding.
 */
package tcdc.da4.console.gui.components.options;

import tcdc.da4.console.gui.controls.AbstractControlBinding;
import tcdc.da4.server.Configuration;

public class ConfigurationControlBinding extends AbstractControlBinding {
    private Configuration config;

    public ConfigurationControlBinding(Configuration config) {
        this.config = config;
    }
        
    public Object getObjectContainingField() {
        return config;
    }

    public void setConfiguration(Configuration configuration) {
        this.config = configuration;
    }
}
