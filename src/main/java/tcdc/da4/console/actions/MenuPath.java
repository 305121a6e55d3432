/*
 * Builds and merges a tree of named menus whose leaves are ActionPaths. addAsChild ignores any
 * child equal to one already present. merge folds another tree into this one by name and then
 * reorders the children by ascending weighting. ActionManagedApplication merges each provider's
 * root path into one tree, then walks getChildren to build the menu bar.
 */
package tcdc.da4.console.actions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.action.IAction;

public class MenuPath extends Path
{
	/**
	 * Orders paths by ascending weighting. Equal weightings compare as 0, and because
	 * Collections.sort is stable they keep their insertion order.
	 */
	public static final class PathWeightComparator implements Comparator
	{
		public int compare(Object first, Object second)
		{
			Path one = (Path) first;
			Path two = (Path) second;
			
			if(one.getWeighting() < two.getWeighting())
				return -1;
			else if(one.getWeighting() > two.getWeighting())
				return 1;
			else
				return 0;
		}
		
		public boolean equals(Object other) {
			return false;
		}
	}
	
	private List<Path> children = new ArrayList<Path>();
	
	public MenuPath(String name)
	{
		this(name, DEFAULT_WEIGHTING);
	}
	
	public MenuPath(String name, int weighting)
	{
		super(null, name, weighting);
	}
	
	public MenuPath(MenuPath parent, String name, int weighting)
	{
		super(parent, name, weighting);
		// The child registers itself here, so the add methods' second addAsChild call finds it
		// already present and does not add it twice.
		parent.addAsChild(this);
	}
	
	public MenuPath add(String subMenuName)
	{
		return (MenuPath)addAsChild(new MenuPath(this, subMenuName, DEFAULT_WEIGHTING));
	}
	
	public MenuPath add(String subMenuName, int weighting)
	{
		return (MenuPath)addAsChild(new MenuPath(this, subMenuName, weighting));
	}
	
	public ActionPath action(IAction action)
	{
		return (ActionPath)addAsChild(new ActionPath(this, action, DEFAULT_WEIGHTING));
	}
	
	public ActionPath action(IAction action, int weighting)
	{
		return (ActionPath)addAsChild(new ActionPath(this, action, weighting));
	}
	
	Path addAsChild(Path child)
	{
		// Uses equals, so a menu with an existing name is not added a second time. The existing
		// child stays, but the argument is still returned.
		if(!children.contains(child))
			children.add(child);
		return child;
	}

	public List getChildren()
	{
		return children;
	}
	
	public void merge(Path otherPath)
	{
		if(otherPath instanceof MenuPath)
			merge((MenuPath)otherPath);
		else
			if(otherPath instanceof ActionPath)
				mergeSingle(otherPath);
		sortByWeighting();
	}

	private void sortByWeighting()
	{
		Collections.sort(children, new PathWeightComparator());
	}

	private void merge(MenuPath otherPath)
	{
		// If a same-named menu already exists, each of the other menu's children is merged into it
		// recursively, iterating over a copy of the list. Otherwise the whole other subtree is
		// attached as it is.
		Path child = findChildWithName(otherPath);
		if(child != null)
		{
			for(Iterator otherChildren = new ArrayList(otherPath.getChildren()).iterator(); otherChildren.hasNext();)
			{
				Path otherChild = (Path)otherChildren.next();
				((MenuPath)child).merge(otherChild);
			}
		}
		else
		{
			addAsChild(otherPath);
		}
	}

	private void mergeSingle(Path otherChild)
	{
		Path child = findChildWithName(otherChild);
		if(child != null)
		{
			if(child instanceof MenuPath)
				((MenuPath)child).merge((MenuPath)otherChild);
		}
		else
			addAsChild(otherChild);
	}

	private Path findChildWithName(Path otherChild)
	{
		for(Iterator ourChildren = new ArrayList(getChildren()).iterator(); ourChildren.hasNext();)
		{
			Path child = (Path)ourChildren.next();
			if(child.equals(otherChild))
				return child;
		}
		return null;
	}
}
