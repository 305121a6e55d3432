/*
 * Adds a detect button to a CD settings panel; a click asks the remote agent for the selected
 * agent to detect the drive's transport and SCSI targets. The results are written into the panel's
 * transport and target fields. The selected descriptor is first resolved into a CDROMDescriptor,
 * converting a union descriptor where needed; if that fails, detection is abandoned after an error
 * dialog. When several targets come back, the panel's list dialog lets the user pick one.
 */
package tcdc.da4.console.gui.components.devices;

import java.beans.IntrospectionException;
import java.util.List;

import tcdc.common.beans.descriptor.CDROMDescriptor;
import tcdc.common.beans.descriptor.SCSITarget;
import tcdc.da4.agent.RemoteAgent;
import tcdc.da4.console.gui.components.ActionButton;
import tcdc.da4.console.gui.components.actions.AbstractAction;
import tcdc.da4.console.gui.dialogs.SWTDialogs;
import tcdc.da4.server.ejb.agent.Agent;
import tcdc.da4.server.interfaces.RemoteObjectLocator;

/**Logic required to locate the SCSI Target and transport enabling the cdrecord
 * program to access the CD drive when you click the "Detect Transport and
 * SCSI device buttons.<br><br>
 */
public class CDROMDescriptorSettingsController {
	private CDROMDescriptorSettings standardSettings;
	private DescriptorSource controller;
	private RemoteObjectLocator agentServices;

	public CDROMDescriptorSettingsController(final DescriptorSource controller, RemoteObjectLocator agentServices, CDROMDescriptorSettings standardSettings) {
		this.controller = controller;
		this.agentServices = agentServices;
		this.standardSettings = standardSettings;
		new ActionButton(standardSettings.standardFieldsContainer, new AbstractAction("Detect Transport and SCSI device") {
			public void run() {
				detectTransportAndSCSIDevice();
			}
		});
	}

	private void detectTransportAndSCSIDevice() {
		Agent agent = controller.getSelectedAgent();
		CDROMDescriptor selectedDescriptor = getCDDeviceDescriptor();
		if (selectedDescriptor == null) {
			return;
		}
		try {
			RemoteAgent remoteAgent = agentServices.getRemoteAgent(agent);
			// The transport is written before SCSI detection runs, so it stays filled in even if
			// the later call throws; a null transport leaves the field unchanged.
			String detectedTransport = remoteAgent.detectFirstTransport(selectedDescriptor);
			if (detectedTransport != null) {
				standardSettings.getTransport().setText(detectedTransport);
			}


			List devices = remoteAgent.detectSCSIDevice(selectedDescriptor);
			if (devices != null) {
				// An empty list also takes the else branch, where requestUserChoosesDevice shows
				// its could-not-determine message and returns null.
				if (devices.size() == 1) {
					SCSITarget target = (SCSITarget)devices.get(0);
					standardSettings.getScsiTarget().setText(target.getDevice());
				}
				else {
					SCSITarget target = standardSettings.requestUserChoosesDevice(devices);
					if (target != null) {
						standardSettings.getScsiTarget().setText(target.getDevice());						
					}
				}
			}
		} catch (Exception e) {
			SWTDialogs.getInstance().showError("Error detecting SCSI setup",
					"Unable to locate the remote agent to perform this operation", e);
		}
	}

	private CDROMDescriptor getCDDeviceDescriptor() {
		Object selectedDescriptor = controller.getSelectedDescriptor();
		if (selectedDescriptor instanceof UnionDeviceDescriptor) {
			try {
				selectedDescriptor = ((UnionDeviceDescriptor)selectedDescriptor).createCDROMDescriptor();
			} catch (IntrospectionException e) {
				SWTDialogs.getInstance().showError("Error during conversion",
						"Unable to convert the existing descriptor being edited into a CDROM descriptor. Please contact support.",
						e);
			}
		}

		if (!(selectedDescriptor instanceof CDROMDescriptor)) {
			SWTDialogs.getInstance().showError("Incorrect type of descriptor selected", "Please select a CD device and try again",
					"The selected device is not a CDR/W");
			return null;
		}
		return (CDROMDescriptor)selectedDescriptor;
	}
}
