/*
 * Contract for views that reload everything or one element and report the agent behind the
 * selection.
 */
package tcdc.da4.console.gui.components.browser;

import tcdc.da4.server.ejb.agent.Agent;

public interface Refreshable{
	
	public void refresh();
	public void refresh(Object element);
	public Agent getAgentForSelectedThing();
}
