package tcdc.da4.console.actions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.window.ApplicationWindow;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.part.CoolItemGroupMarker;

import tcdc.common.factory.NativeLibraryFactory;

/**
 * Window whose menu bar and cool bar are rebuilt from the managed ActionProviders each time
 * updateManagedMenus runs.
 */
public class ActionManagedApplication extends ApplicationWindow
{
	private static final Logger log = Logger.getLogger(ActionManagedApplication.class);
	private Map syntheticProviders = new HashMap();	// key is ToolbarGroupId plus weighting, value is a SyntheticActionProvider.
	List<ActionProvider> managedProviders = new ArrayList<ActionProvider>();
	private Map coolbarGroups = new HashMap();	// key is the String group name, value is ToolbarManager
	
	
	public ActionManagedApplication(Shell parentShell)
	{
		super(parentShell);
		
		// Add in the mennubar and toolbar.
		addMenuBar();
		// On Mac no cool bar is added, and getCoolBarManager() then returns null. Every cool bar
		// use below checks isMac for this reason.
		if(!NativeLibraryFactory.isMac())
			addCoolBar(SWT.FLAT);
		addStatusLine();
	}
	
	public Map getCoolbarGroups()
	{
		return this.coolbarGroups;
	}
	
	/**
	 * Registration alone changes nothing on screen; it takes effect on the next
	 * updateManagedMenus.
	 */
	public void manage(ActionProvider view)
	{
		managedProviders.add(view);
	}
	
	public void unmanage(ActionProvider view)
	{
		managedProviders.remove(view);
	}
	
	public void updateManagedMenus()
	{
		// The menu bar is emptied and rebuilt from the current providers. Cool bar groups are
		// never cleared, so toolbar actions added earlier stay.
		getMenuBarManager().removeAll();
		MenuPath menuTree = mergeMenus();
		updateMenuBar(menuTree);
		updateToolbar();
		getMenuBarManager().updateAll(true);
		if(!NativeLibraryFactory.isMac())
			getCoolBarManager().update(true);
		getStatusLineManager().update(true);
		
		resizeHacking();
	}

	/**
	 * Widens the shell by one pixel and shrinks it back so it lays out again with the new bars.
	 * The final size matches the starting size.
	 */
	protected void resizeHacking() {
		if(getShell() != null)
		{
			Point size = getShell().getSize();
			getShell().setSize(size.x + 1, size.y);
			getShell().setSize(size.x - 1, size.y);
		}
	}

	/**
	 * A fresh tree is built on each call, so merges from earlier calls never accumulate.
	 */
	private MenuPath mergeMenus()
	{
		MenuPath menuTree = new MenuPath("MenuTree");
		// Merge all of the menus together into a tree structure.
		for(Iterator iter = managedProviders.iterator(); iter.hasNext();)
		{
			ActionProvider view = (ActionProvider)iter.next();
			mergeSingleProvider(view, menuTree);
		}
		return menuTree;
	}

	private void mergeSingleProvider(ActionProvider view, MenuPath menuTree)
	{
		for(Iterator menuElements = view.getMenuActions().iterator(); menuElements.hasNext();)
		{
			ActionPath action = (ActionPath)menuElements.next();
			// Merging the root rather than the action keeps the whole menu chain. An action under
			// File > Open merges the File menu.
			menuTree.merge(action.getRoot());
		}
	}
	
	/**
	 * Every top-level child must be a MenuPath. An ActionPath with no parent reaching this level
	 * throws.
	 */
	private void updateMenuBar(MenuPath menuTree)
	{
		// Now add in the top level items from the menutree.
		for(Iterator menuIter = menuTree.getChildren().iterator(); menuIter.hasNext();)
		{
			Path menu = (Path)menuIter.next();
			// We do this cast as the entries at the very top must be menus, as they exist always (they are File, Edit etc.)
			if(!(menu instanceof MenuPath))
				throw new RuntimeException("Found ActionPath at the root of manubar!");
			addActionsToMenuBar((MenuPath)menu, getMenuBarManager());
		}
		
	}

	private void updateToolbar() {
		if(NativeLibraryFactory.isMac())
			return;
		// Now, update the Toolbars.
		
		syntheticProviders.clear();

		Iterator iter;
		for(iter = managedProviders.iterator(); iter.hasNext();)
		{
			ActionProvider view = (ActionProvider)iter.next();
			// Providers with the same group id and weighting share one synthetic provider. For
			// example, group "edit" with weighting 10 uses key "edit10".
			SyntheticActionProvider provider = getActionProvider(view.getToolbarGroupId(), view.getToolbarWeighting());
			provider.getToolbarActions().addAll(view.getToolbarActions());
		}
		
		// Now we're ready to add them in to the toolbar manager.  Sort them first by their weight..
		List sortedProviders = new ArrayList(syntheticProviders.values());
		// Sorted by ascending weighting. The sort is stable, so ties keep the HashMap's iteration
		// order, which is unspecified.
		Collections.sort(sortedProviders, new Comparator()
			{
				public int compare(Object o1, Object o2)
				{
					SyntheticActionProvider providerOne = (SyntheticActionProvider)o1;
					SyntheticActionProvider providerTwo = (SyntheticActionProvider)o2;
					
					if(providerOne.getToolbarWeighting() < providerTwo.getToolbarWeighting())
						return -1;
					else if(providerOne.getToolbarWeighting() > providerTwo.getToolbarWeighting())
						return 1;
					return 0;
				}

				// Comparator.equals only reports whether two comparators order alike, and
				// returning false is always allowed.
				public boolean equals(Object obj) { return false; }	// We don't need it, so we return false.
			});
		
		// Now iterate through them, and add them in.
		iter = sortedProviders.iterator();
		while(iter.hasNext()) {
			ActionProvider view = (ActionProvider)iter.next();
			// Sorts the synthetic provider's own list in place by each path's weighting.
			Collections.sort(view.getToolbarActions(), new MenuPath.PathWeightComparator());
			// This group id is the combined key, such as "edit10", so cool bar group names carry
			// the weighting suffix.
			addActionsToToolbar(view.getToolbarActions(), view.getToolbarGroupId());
		}
	}
	
	/**
	 * A null group id becomes "DEFAULT", and the weighting is appended: null with 0 gives
	 * "DEFAULT0".
	 */
	private SyntheticActionProvider getActionProvider(String groupId, int weighting) {
		if(groupId == null)
			groupId = "DEFAULT";
		groupId += weighting;
		if(syntheticProviders.containsKey(groupId))
			return (SyntheticActionProvider)syntheticProviders.get(groupId);
		else
		{
			SyntheticActionProvider provider = new SyntheticActionProvider(groupId, weighting);
			syntheticProviders.put(groupId, provider);
			return provider;
		}
	}
	
	/**
	 * Take the MenuPath tree, and add it to the menu bar.  This requires that top level items
	 * of the passed in MenuPath are menus (and not actions), thus why we take MenuPath and not
	 * Path.  When it comes time to iterate through them, they will appropriately be of type
	 * MenuPath.  This allows the manager passed in to be of the correct type.
	 *  
	 * @param tree	The tree structure to add to the menu.
	 * @param manager The manager to add the children of this tree to.
	 */
	private void addActionsToMenuBar(MenuPath tree, MenuManager manager)
	{
		for(Iterator childIter = tree.getChildren().iterator(); childIter.hasNext();)
		{
			Path thing = (Path)childIter.next();
			
			// This finds or creates the manager for tree itself under manager, not one for thing.
			// A MenuPath with no children therefore never gets a menu.
			MenuManager childManager = findOrCreateMenuManager(manager, tree);

			if(thing instanceof MenuPath)
			{
				addActionsToMenuBar((MenuPath)thing, childManager);
			}
			else if(thing instanceof ActionPath)
			{
				ActionPath actionPath = (ActionPath)thing;
				
				// Are we already on the menubar?
				ActionContributionItem existingItem = getActionContributionWithinGroup(childManager, actionPath.getAction());
				if(existingItem == null)
				{
					log.debug("Adding " + actionPath + " to MenuManager " + childManager.getMenuText());
					childManager.add(actionPath.getAction());
				}
				else
					log.debug("Not adding action " + actionPath.getAction() + " as it already exists");
			}
			else
			{
				throw new RuntimeException("Found instance of " + thing.getClass() + " in the menutree");
			}
		}
	}

	/**
	 * One ToolBarManager per group name is created on first use, marked with a CoolItemGroupMarker
	 * of that name, and added to the cool bar. None is ever removed.
	 */
	private IContributionManager findOrCreateGrouping(String groupName)
	{
		IToolBarManager group = (IToolBarManager)coolbarGroups.get(groupName);
		if(group != null)
			return group;
		
		// This group didn't exist, so add it.
		group = new ToolBarManager(SWT.FLAT);
		CoolItemGroupMarker groupMarker = new CoolItemGroupMarker(groupName);
		group.add(groupMarker);
		
		coolbarGroups.put(groupName, group);
		getCoolBarManager().add(group);
		return group;
	}
	
	private void addActionsToToolbar(List actions, String groupName)
	{
		// Ensure there is a valid name for the grouping
		if(groupName == null)
			groupName = "DEFAULT";
		
		// An empty action list returns early, so no empty group is created.
		if(actions.isEmpty())
			return;
		
		// Make sure each action is on the toolbar only once.
		Iterator iter = actions.iterator();
		IContributionManager group = findOrCreateGrouping(groupName);
		while(iter.hasNext())
		{
			Path path = (Path)iter.next();
			// Throws a RuntimeException when the entry is not an ActionPath.
			IAction action = safeCastToAction(path).getAction();
			ActionContributionItem actionItem = getActionContributionWithinGroup(group, action);
			
			if(actionItem == null)
			{
				log.debug("Adding new item to group " + group + ": " + action);
				group.add(action);
			}
			else
			{
				log.debug("Action item " + action + " already exists as " + actionItem + ", not added");
			}
		}
	}

	/**
	 * Returns the first action item whose action equals the given one, or null if none does.
	 * Markers and submenus are skipped.
	 */
	private ActionContributionItem getActionContributionWithinGroup(IContributionManager group, IAction action)
	{
		IContributionItem[] existingItems = group.getItems();
		for(int i = 0; i < existingItems.length; i++)
		{
			IContributionItem item = existingItems[i];
			if(item instanceof ActionContributionItem)
			{
				ActionContributionItem actionItem = (ActionContributionItem) item;
				if(actionItem.getAction().equals(action))
					return actionItem;
			}
		}
		return null;
	}

	private ActionPath safeCastToAction(Path path)
	{
		// The passed in path must be an actionPath, if it is not then we have an inconsistent representation, and should die.
		if(!(path instanceof ActionPath))
			throw new RuntimeException("Unable to add the object " + path + " to the menubar, it is not of type ActionPath");
		
		ActionPath actionPath = (ActionPath)path;
		return actionPath;
	}

	private MenuManager findOrCreateMenuManager(MenuManager parentManager, Path path)
	{
		// If this is the first time we've added this item, add this.
		MenuManager thisManager = (MenuManager) parentManager.findMenuUsingPath(path.getName());
		log.debug("Does '" + path.getName() + "' exist on manager " + parentManager.getMenuText() + "?: " + (thisManager != null));
		if(thisManager == null)
		{
			// Using the name as both text and id lets the findMenuUsingPath lookup above find this
			// manager next time.
			MenuManager newManager = new MenuManager(path.getName(), path.getName());
			log.debug("Creating manager '" + newManager.getMenuText() + "' and adding as child to '" + parentManager.getMenuText() + "'");
			newManager.setParent(parentManager);
			newManager.setVisible(true);
			parentManager.add(newManager);
			log.debug("Parent manager now has " + (parentManager.getItems().length) + " items");
			return newManager;
		}
		else
			return thisManager;
	}
}
