package tcdc.da4.console.gui;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A set of methods which I've gathered saved time
 */
public class SWTUtils
{

	/**
	 * Sets enable true or false for all children
	 *
	 * @param parent The parent composite to work on
	 * @param enabled true if you want everyone enabled, disabled otherwise
	 */
	public static void setEnabledForAllChildren(Composite parent, boolean enabled)
	{
		// A composite with no children is left as it is, including its own enabled state.
		if (parent.getChildren().length == 0)
		{
			return;
		}
		
		for (int i = 0; i < parent.getChildren().length; i++)
		{
			Control child = parent.getChildren()[i];
			if (child instanceof Composite)
			{
				// Descendants are handled depth-first before each child itself.
				setEnabledForAllChildren((Composite) child, enabled);
			}
			
			child.setEnabled(enabled);
		}
		
		// The parent changes state only after all its children.
		parent.setEnabled(enabled);
	}
}
