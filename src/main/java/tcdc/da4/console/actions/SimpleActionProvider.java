/*
 * Holds one provider's menu and toolbar paths in plain lists, along with a toolbar group id and
 * weighting fixed at construction. The getters return the live lists, which
 * ActionManagedApplication adds to and sorts in place.
 */
package tcdc.da4.console.actions;

import java.util.ArrayList;
import java.util.List;

public class SimpleActionProvider implements ActionProvider
{
	List menuActions = new ArrayList();
	List toolbarActions = new ArrayList();
	String toolbarGroupID;
	private int toolbarWeighting;

	public SimpleActionProvider()
	{
		// ActionManagedApplication treats a null group id as DEFAULT when it groups toolbar
		// actions.
		this(null);
	}

	public SimpleActionProvider(String toolbarGroupID)
	{
		this(toolbarGroupID, MenuPath.DEFAULT_WEIGHTING);
	}
	
	public SimpleActionProvider(String toolbarGroupID, int toolbarWeighting)
	{
		this.toolbarGroupID = toolbarGroupID;
		this.toolbarWeighting = toolbarWeighting;
	}

	public List getMenuActions()
	{
		return menuActions;
	}
	
	public List getToolbarActions()
	{
		return toolbarActions;
	}

	public String getToolbarGroupId()
	{
		return toolbarGroupID;
	}
	
	/** Add the given action to the menu, creating the trees if necessary */
	public void addActionToMenu(Path action)
	{
		// The application later merges this path's root, so passing a leaf registers its whole
		// menu branch.
		menuActions.add(action);
	}
	
	public void addActionToToolbar(ActionPath action)
	{
		toolbarActions.add(action);
	}

	public int getToolbarWeighting()
	{
		return this.toolbarWeighting;
	}
}
