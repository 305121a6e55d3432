/*
 * Menu action that reloads the shared presentation style for one Mac type and then runs the
 * disconnect action it was given, in that order; its label is built from the type's enum name.
 */
package tcdc.da4.console.gui.components;

import common.presentation.PresentationFactory;

import org.eclipse.jface.action.IAction;

import tcdc.da4.console.gui.components.actions.AbstractAction;
import tcdc.da4.console.gui.components.actions.DisconnectAction;

public class ChangeMacViewTo extends AbstractAction implements IAction {

	private final PresentationFactory.MacType type;
	private final DisconnectAction disconnectAction;

	public ChangeMacViewTo(PresentationFactory.MacType type, DisconnectAction disconnectAction) {
		super("Change view style to "+type.name());
		this.type = type;
		this.disconnectAction = disconnectAction;
	}

	public void run() {
		PresentationFactory.reload(type);
		disconnectAction.run();
	}

}
