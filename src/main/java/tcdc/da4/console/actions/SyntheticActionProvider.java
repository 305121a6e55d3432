package tcdc.da4.console.actions;

/**
 * This is a synthetic ActionProvider, as it is only used to merge things together.
 */
public class SyntheticActionProvider extends SimpleActionProvider
{
	public SyntheticActionProvider() {}
	/**
	 * The group id passed here already carries the weighting suffix added by getActionProvider.
	 */
	public SyntheticActionProvider(String toolbarGroupID, int weighting) { super(toolbarGroupID, weighting); }
}
