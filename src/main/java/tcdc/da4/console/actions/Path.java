/*
 * Base for menu-tree nodes, holding a name, a weighting used for ordering, and a link to the
 * parent node. Equality compares names only, which is what lets merging find menus with the same
 * name.
 */
package tcdc.da4.console.actions;

import java.util.List;

import tcdc.common.beans.CompareHelper;

public abstract class Path
{
	protected static final int DEFAULT_WEIGHTING = 0;
	
	private String name;
	private int weighting;
	private Path parent;

	protected Path(Path parent, String name, int weighting)
	{
		this.parent = parent;
		this.name = name;
		this.weighting = weighting;
	}
	
	public Path getParent()
	{
		return parent;
	}
	
	public String getName()
	{
		return name;
	}

	public int getWeighting()
	{
		return weighting;
	}
	
	/**
	 * Follows parent links up to the topmost node; a node with no parent is its own root.
	 */
	public Path getRoot()
	{
		Path current = this;
		while(current.getParent() != null)
			current = current.getParent();
		return current;
	}
	
	protected abstract List getChildren();
	
	public boolean equals(Object other)
	{
		if(other == null)
			return false;
		
		if(!(other instanceof Path))
			return false;
		
		Path otherPath = (Path)other;
		return CompareHelper.safeEquals(getName(), otherPath.getName());
	}

	/**
	 * Joins ancestor names with dots, so a child Open under File prints File.Open.
	 */
	public String toString()
	{
		if(getParent() != null)
			return getParent().toString() + "." + getName();
		return getName();
	}
}
