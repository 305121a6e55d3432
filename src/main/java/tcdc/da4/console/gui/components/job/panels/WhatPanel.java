/*
 * A NetworkDirectoyLocationPanel with no overrides of its own, which creates its controller once
 * the superclass constructor returns.
 */
package tcdc.da4.console.gui.components.job.panels;

import org.eclipse.swt.widgets.Composite;

import tcdc.da4.console.IObjectFactory;
import tcdc.da4.console.model.server.BackupSystem;

public class WhatPanel extends
		NetworkDirectoyLocationPanel {

	public WhatPanel(Composite parent, IObjectFactory objectFactory,
			BackupSystem serverModel) {
		super(parent, objectFactory, serverModel);
		this.createController();
	}
}
