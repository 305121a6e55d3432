/*
 * Supplies tree labels and icons for agents, their device descriptors and file entries. getImage
 * stores each agent it is asked about, then uses that agent to pick a device's icon: a user
 * descriptor matched by mountpoint gets the modified CD-ROM or red disk icon, any other descriptor
 * the plain CD-ROM or disk icon.
 */
package tcdc.da4.console.gui.components.browser;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

import tcdc.common.beans.descriptor.DeviceDescriptor;
import tcdc.common.beans.device.Entry;
import tcdc.da4.console.gui.IconConstants;
import tcdc.da4.server.ejb.agent.Agent;

/**
 * Provide a name and graphical icon fur use in form of a tree. This class relies on
 * "getImage" being called for an Agent before it is called for the Agent's devices,
 * otherwise no device icon is provided.
 */
public class AgentAndDeviceLabelProvider extends LabelProvider {

    /**
     * Static, so it is shared by every instance of this provider.
     */
    private static Agent recentAgent;

    public AgentAndDeviceLabelProvider() {
        super();
    }

    @Override
    public Image getImage(Object element) {
        if (element instanceof DeviceDescriptor) {
            DeviceDescriptor descriptor = (DeviceDescriptor)element;
            if (recentAgent != null) {
                if (recentAgent.isDescriptorAUserDescriptorByMountpoint(descriptor)) {
                	if(recentAgent.isCDROMDescriptor(descriptor)){
                		return IconConstants.getImage(IconConstants.CDROM_DEVICE_MODIFIED);
                	}else{
                		return IconConstants.getImage(IconConstants.HARD_DISK_RED);
                	}
                } else {
                	if(recentAgent.isCDROMDescriptor(descriptor)){
                		return IconConstants.getImage(IconConstants.CDROM_DEVICE);
                	}else{
                		return IconConstants.getImage(IconConstants.HARD_DISK);
                	}
                }
            }
        } else if (element instanceof Agent) {
        	// This must happen before the agent's devices are drawn, because the device branch
        	// reads this field.
        	recentAgent = (Agent) element;
        	String icon=recentAgent.getOnline()?IconConstants.NETWORK_ONLINE:IconConstants.NETWORK_OFFLINE;
            return IconConstants.getImage(icon);
        } else if (element instanceof Entry) {
            return IconConstants.getImage(((Entry) element).isDirectory() ? IconConstants.FOLDER_ICON : IconConstants.FILE_ICON);
        }

        // Also reached for a device asked about before any agent, while recentAgent is still null.
        return super.getImage(element);
    }

    @Override
    public String getText(Object element) {
        if (element instanceof Agent) {
            Agent value = (Agent)element;
            return value.getName();
        } else if (element instanceof DeviceDescriptor) {
            DeviceDescriptor descriptor = (DeviceDescriptor)element;
            return descriptor.getName();
        } else if (element instanceof Entry) {
            return ((Entry) element).getName();
        } else if (element instanceof String) {
            return element.toString();
        }

        // Any other type gets its class name instead of a label; a null element would throw here.
        return "huh? wots a " + element.getClass();
    }
}
