/*
 * Supplies tree content for an Agent input. The top level lists mountable descriptors, sorted by
 * mount point with nested mount points folded into the outermost, followed by the other
 * descriptors. Below a descriptor, directory entries expand to their children and file entries
 * have none. Entries at the device root, or one level under it, report the descriptor as their
 * parent, matching how the tree shows roots. Anything else is left to PathLocationContentProvider.
 */
package tcdc.da4.console.gui.components.browser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import tcdc.common.beans.descriptor.DeviceDescriptor;
import tcdc.common.beans.descriptor.MountableDeviceDescriptor;
import tcdc.common.beans.device.Entry;
import tcdc.common.factory.DeviceFactory;
import tcdc.da4.console.IObjectFactory;
import tcdc.da4.console.gui.dialogs.SWTDialogs;
import tcdc.da4.server.ejb.agent.Agent;

/**
 * This class will present a list as follows (based on the Agent returned by the viewer's input):
 *
 * I. Mount points
 * II. Non-mounted descriptors
 */
public class FileLocationContentProvider extends PathLocationContentProvider {
    public FileLocationContentProvider(IObjectFactory factory) {
        this(factory, false);
    }

    public FileLocationContentProvider(IObjectFactory factory, boolean showOfflineAgents) {
        super(factory, showOfflineAgents);
    }

    /**
     * Only an Agent input has elements; any other input gives null.
     */
    public Object[] getElements(Object inputElement) {
        if (inputElement instanceof Agent) {
            Agent agent = (Agent) inputElement;
            Collection allDescriptors = agent.getEveryDescriptor();
            for (Iterator iterator = allDescriptors.iterator(); iterator.hasNext();) {
                DeviceDescriptor descriptor = (DeviceDescriptor) iterator.next();
                // Every descriptor of the agent is associated with it before the roots are built.
                associateDescriptorWithAgent(agent, descriptor);
            }
            return getChildrenOfAgentValue(agent);
        }
        return null;
    }

    public Object getParent(Object element) {
        if (element instanceof Entry) {
            Entry fileOrDirectory = (Entry) element;
            // A root entry, and an entry right under it, have the device descriptor as parent (the
            // tree shows the root as the descriptor). If fetching the parent throws, an error is
            // shown and the lookup falls through to super.getParent().
            if (!fileOrDirectory.getHasParent() || !fileOrDirectory.getParent().getHasParent()) {
                return fileOrDirectory.getDeviceDescriptor();
            } else {
                try {
                    return fileOrDirectory.getParent();
                } catch (Throwable e) {
                    SWTDialogs.getInstance().showError("Error",
                            "Unable to get the parent for " + fileOrDirectory.getFullName(), e);
                }
            }
        }

        return super.getParent(element);
    }

    /**
     * A directory's children come from getChildrenOfDirectory and a file has none; an Entry that
     * is neither, and any other element, is left to the superclass.
     */
    public Object[] getChildren(Object parentElement) {
        if (parentElement instanceof Entry) {
            Entry entry = (Entry) parentElement;
            if (entry.isDirectory()) {
                return getChildrenOfDirectory(parentElement,
                        false);
            } else {
                if (entry.isFile()) {
                    return null;
                }
            }
        }

        return super.getChildren(parentElement);
    }

    /**
     * Every element except a file Entry reports children, so descriptors and directories show an
     * expand marker even if they turn out to be empty.
     */
    public boolean hasChildren(Object element) {
        if (element instanceof Entry) {
            Entry entry = (Entry) element;
            if (entry.isFile()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Roots are the sorted, collapsed mountable descriptors followed by every non-mountable one in
     * the agent's order; removeAll drops all mountable descriptors, kept or collapsed, from the
     * second list.
     */
    private DeviceDescriptor[] getChildrenOfAgentValue(Agent agentValue) {
        ArrayList<DeviceDescriptor> roots = new ArrayList<DeviceDescriptor>();
        ArrayList<MountableDeviceDescriptor> mountableDescriptors = getMountableDescriptorsForAgent(agentValue);
        // Sorting puts a mount point before any longer one it prefixes, such as "/mnt" before
        // "/mnt/data", which collapse relies on.
        Collections.sort(mountableDescriptors, new MountPointComparator());

        ArrayList<DeviceDescriptor> nonMountableDescriptors = new ArrayList<DeviceDescriptor>(agentValue.getEveryDescriptor());
        nonMountableDescriptors.removeAll(mountableDescriptors);
        roots.addAll(collapse(mountableDescriptors));
        roots.addAll(nonMountableDescriptors);
        return roots.toArray(new DeviceDescriptor[0]);
    }

    /**
     * Expects input sorted by mount point. A mount point that starts with one already kept is
     * dropped. For example, "/mnt" and "/mnt/data" leave only "/mnt", while "/mnt2" stays. Dropped
     * descriptors do not appear among the roots at all.
     */
    private Collection<MountableDeviceDescriptor> collapse(ArrayList<MountableDeviceDescriptor> mountableDescriptors) {
        ArrayList<MountableDeviceDescriptor> list = new ArrayList<MountableDeviceDescriptor>();
        for (MountableDeviceDescriptor descriptor : mountableDescriptors) {
            boolean matched = false;
            for (MountableDeviceDescriptor existingDesc : list) {
                if (DeviceFactory.isUnder(descriptor.getMountPoint(), existingDesc.getMountPoint())) {
                    matched = true;
                    break;
                }
            }
            if (!matched) {
                list.add(descriptor);
            }
        }

        return list;
    }

    private ArrayList<MountableDeviceDescriptor> getMountableDescriptorsForAgent(Agent agentValue) {
        ArrayList<MountableDeviceDescriptor> list = new ArrayList<MountableDeviceDescriptor>();

        for (DeviceDescriptor descriptor : agentValue.getEveryDescriptor()) {
            if (descriptor instanceof MountableDeviceDescriptor) {
                list.add((MountableDeviceDescriptor) descriptor);
            }
        }
        return list;
    }

    /**
     * Orders descriptors by plain String comparison of their mount points.
     */
    private static class MountPointComparator implements Comparator<MountableDeviceDescriptor> {
        public int compare(MountableDeviceDescriptor o1, MountableDeviceDescriptor o2) {
            return o1.getMountPoint().compareTo(o2.getMountPoint());
        }
    }
}
