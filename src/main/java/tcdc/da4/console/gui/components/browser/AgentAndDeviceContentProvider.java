package tcdc.da4.console.gui.components.browser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

import tcdc.common.beans.descriptor.DeviceDescriptor;
import tcdc.common.util.Cloner;
import tcdc.common.util.ClonerImpl;
import tcdc.da4.server.ejb.agent.Agent;
import tcdc.da4.server.interfaces.BackupSystem;

/**
 * A BackupSystem input yields its agents, and each agent yields its device descriptors. A
 * descriptor's parent comes from a map that is filled only when its agent's children are fetched.
 */
public class AgentAndDeviceContentProvider implements ITreeContentProvider {
	private static final Logger log = Logger.getLogger(AgentAndDeviceContentProvider.class);

	protected Map<DeviceDescriptor, Agent> descriptorToAgentMap = new HashMap<DeviceDescriptor, Agent>();

	private boolean showOfflineAgents;
	private Cloner cloner=new ClonerImpl();

	/**
	 * Offline agents are shown by default.
	 */
	public AgentAndDeviceContentProvider() {
		this(true);
	}
	
	public AgentAndDeviceContentProvider(boolean showOfflineAgents) {
		this.showOfflineAgents = showOfflineAgents;
	}
	
	/**
	 * Only agents have children. Any other element is logged and gets null, and a null element
	 * throws here.
	 */
	public Object[] getChildren(Object parentElement) {
		if (parentElement instanceof Agent) {
			return getChildrenOfAgentValue(parentElement);
		} else {
			log.error("Don't know how to create children for element " + parentElement.getClass());
			return null;
		}
	}

	/**
	 * For a descriptor whose agent's children were never fetched, getAgentForDescriptor throws
	 * instead of returning null.
	 */
	public Object getParent(Object element) {
		if (element instanceof DeviceDescriptor) {
			return getAgentForDescriptor(element);
		} else {
			return null;
		}
	}

	public boolean hasChildren(Object element) {
		return (element instanceof Agent);
	}


	public void dispose() {
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}

	protected Object[] getChildrenOfAgentValue(Object parentElement) {
		Agent value = (Agent) parentElement;
		// Every descriptor is recorded against this agent so getParent can find it later. A
		// descriptor equal to one of another agent maps to whichever agent was expanded last.
		Collection descriptors = value.getEveryDescriptor();
		// create the map entries between ComputerDescriptor And Computer

		Iterator iter = descriptors.iterator();
		while (iter.hasNext()) {
			DeviceDescriptor descriptor = (DeviceDescriptor) iter.next();
			associateDescriptorWithAgent(value, descriptor);
		}
		return descriptors.toArray();
	}

	public void associateDescriptorWithAgent(Agent value, DeviceDescriptor descriptor) {
		// those properties should _never_ be considered in the "hashCode" and "equals"
		// method of the "DeviceDescriptor" object, if you get an exception now, you
		// better make sure that all flying properties are properly declared as "transient"
		// in the classes involved in the calculation of the hashCode and equals methods.
		descriptorToAgentMap.put(descriptor, value);
	}

	public Object[] getElements(Object inputElement) {
		if (inputElement instanceof BackupSystem) {
			BackupSystem system = (BackupSystem) inputElement;
			try {
				// When showOfflineAgents is false, only agents whose getOnline is true are
				// returned.
				if (showOfflineAgents) {
					return system.getAgents().toArray();
				} else {
					ArrayList<Agent> list = new ArrayList<Agent>();
					Iterator iterator = system.getAgents().iterator();
					while(iterator.hasNext()){
						Agent agentValue=(Agent) iterator.next();
						if(agentValue.getOnline()){
							list.add(agentValue);
						}
					} 
					return list.toArray();
				}
			} catch (Exception e) {
				log.error("Error getting the lits of computers", e);
				return null;
			}
		} else {
			log.error("Object of type BackupSystem expected, you passed a "
					+ inputElement.getClass());
			return null;
		}
	}

	protected Agent getAgentForDescriptor(Object element) {
		DeviceDescriptor descriptor = (DeviceDescriptor) element;
		// find the agent
		if (!descriptorToAgentMap.containsKey(descriptor)) {
			// The map is logged before throwing so the mismatching key can be diagnosed.
			dumpMapContent(descriptor, descriptorToAgentMap);
			// this exception is probably due to the hashcode and equals being
			// completely wrong. The hashCode of a DeviceDescriptor does not return the
			// same value as the hashCode value of the listed computers? what can cause
			// this?
			// - a transient/persistent flag missing on one property
			// - a volatile property is used in the calculation of the "equals"
			throw new RuntimeException("Unable to return the Computer for " + element);
		}
		return descriptorToAgentMap.get(descriptor);
	}

	/**
	 * Debug only. Key hashes are logged from toString().hashCode(), so they cannot be compared
	 * directly with the sought element's hashCode logged above. The cloner reports field
	 * differences for every key.
	 */
	private void dumpMapContent(Object sought, Map searched) {
		log.debug("Was searching for element with hash " + sought.hashCode());
		log.debug("Which is " + sought);
		Iterator iter = searched.keySet().iterator();
		if (iter.hasNext()) {
			log.debug("The map contains:");
			while (iter.hasNext()) {
				Object key = iter.next();
				Object value = searched.get(key);
				int keyHashCode = key.toString().hashCode();
				Class keyClass = key.getClass();
				int valueHashCode = value != null ? value.hashCode() : 0;
				log.debug("Key " + keyHashCode + " (" + keyClass + ")");
				log.debug("  +--> " + valueHashCode + ", " + value);

				cloner.dumpDifferenceBetweenObjects(sought, key);
			}
			log.debug("The values are " + searched.values());
		} else {
			log.debug("The map searched contains no entries...");
		}
	}

}
