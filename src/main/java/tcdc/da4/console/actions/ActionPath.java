/*
 * Represents a leaf in the menu tree that carries one action instead of a name. Every constructor
 * passes a null name, so two ActionPaths are equal only when Path's name check passes and their
 * actions match.
 */
package tcdc.da4.console.actions;

import java.util.List;

import org.eclipse.jface.action.IAction;

import tcdc.common.beans.CompareHelper;

public class ActionPath extends Path
{
	private IAction action;

	public ActionPath(IAction action)
	{
		this(null, action, DEFAULT_WEIGHTING);
	}
	
	public ActionPath(IAction action, int weighting)
	{
		super(null, null, weighting);
		this.action = action;
	}
	
	public ActionPath(MenuPath parent, IAction action, int weighting)
	{
		super(parent, null, weighting);
		this.action = action;
	}

	public IAction getAction()
	{
		return action;
	}

	public boolean equals(Object other)
	{
		if(other == null)
			return false;
		if(!(other instanceof ActionPath))
			return false;
		
		ActionPath otherAction = (ActionPath)other;
		return super.equals(other) && CompareHelper.safeEquals(getAction(), otherAction.getAction());
	}
	
	/**
	 * Actions are leaves, so asking for their children fails at once.
	 */
	protected List getChildren()
	{
		throw new RuntimeException("An ActionPath cannot have any children");
	}

	/**
	 * Prints the parent's dotted path followed by the action's own text.
	 */
	public String toString()
	{
		if(getParent() != null)
			return getParent().toString() + "." + action.toString();
		return action.toString();
	}

}
