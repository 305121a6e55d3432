package tcdc.da4.console.actions;

import java.util.List;

/**
 * Represents an entity that provides actions for consumption by the menubar/toolbar
 */
public interface ActionProvider
{
	/**
	 * Menu actions are Paths whose roots get merged. Toolbar actions must be ActionPaths or adding
	 * them throws.
	 */
	public List getMenuActions();
	public List getToolbarActions();
	public String getToolbarGroupId();
	public int getToolbarWeighting();
}
