/*
 * Settings panel for CD drives that appends writer, media size, drive speed, command path, SCSI
 * transport and SCSI target fields after the inherited standard fields. All of them are bound to
 * descriptor properties through a CD-specific binding. The transport and target text fields are
 * kept and exposed so the detection controller can fill them in. requestUserChoosesDevice lets
 * that controller ask the user to pick one SCSI target when several are found.
 */
package tcdc.da4.console.gui.components.devices;

import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ListDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;

import tcdc.common.beans.descriptor.CDROMDescriptor;
import tcdc.common.beans.descriptor.CDROMDescriptorImpl;
import tcdc.common.beans.descriptor.DeviceDescriptor;
import tcdc.common.beans.descriptor.SCSITarget;
import tcdc.common.util.CollectionUtils;
import tcdc.da4.console.IObjectFactory;
import tcdc.da4.console.gui.components.devices.binding.CDROMDescriptorControlBinding;
import tcdc.da4.console.gui.controls.ControlBinding;
import tcdc.da4.console.gui.controls.ControlFactory;
import tcdc.da4.console.gui.controls.ControlFactoryException;
import tcdc.da4.console.gui.dialogs.SWTDialogs;

/**The CDROMDescriptorSettings widget enables the user to customize the settings for
 * the drive.   In particular, it enables the user to control fields
 * such as speed, etc, etc.<br><br>
 *
 */
public class CDROMDescriptorSettings extends StandardDescriptorSettings {
	private Text scsiTarget;
	private Text scsiTransport;

	public CDROMDescriptorSettings(DevicesController controller, Composite parent, IObjectFactory objectFactory, int style) throws ControlFactoryException {
		super(controller, parent, objectFactory, style);
	}

	protected void createStandardFields() throws ControlFactoryException {
		// The inherited fields are created first, so the CD fields follow them in the grid.
		super.createStandardFields();
		ControlFactory.getDefault().createLabelAndButtonField(standardFieldsContainer, "Is CD Writer:", SWT.CHECK, getBinding(), "isWritable", "Check this if the device is a CD writer");
		ControlFactory.getDefault().createLabelAndSlider(standardFieldsContainer, "Media Size:", getMediaSizes(), getBinding(), "capacityInBytes", "Specifies the size of the CD that you're using in the drive");

		// The descriptor's speeds are a primitive int array; they are boxed to Integer so they can
		// be handed to the slider as a List.
		Integer[] driveSpeedsInteger = CollectionUtils.convertPrimitiveArrayToObjectArray(CDROMDescriptor.driveSpeeds);
		List driveSpeeds = Arrays.asList(driveSpeedsInteger);
		ControlFactory.getDefault().createLabelAndSlider(standardFieldsContainer, "Max Drive Speed:", driveSpeeds, getBinding(), "writeSpeed", "Specifies the maximum write speed of your drive");

		ControlFactory.getDefault().createLabelAndTextField(standardFieldsContainer, "CDRecord Command:", getBinding(), "cdrecordCommand", "The full path to the cdrecord command " +
				"(required to write CD's to your drive)");

		ControlFactory.getDefault().createLabelAndTextField(standardFieldsContainer, "MKISOFS Command:", getBinding(), "mkisofsCommand",
				"The full path to the mkisofs command (require to prepare the CD image before writing it)");

		scsiTransport = ControlFactory.getDefault().createLabelAndTextField(standardFieldsContainer, "SCSI Transport:", getBinding(), "transport",
				"Specifies how cdrecord will talk to your drive");

		scsiTarget = ControlFactory.getDefault().createLabelAndTextField(standardFieldsContainer, "SCSI Target:", getBinding(), "SCSITarget",
				"Identifies your drive to the system. If you've got multiple CD \n" +
				"drives in your machine, you need to choose the right target.");
		// An empty label filling one grid cell, so a control added after these fields, such as the
		// detect button the settings controller appends, starts in the next cell.
		new Label(standardFieldsContainer, SWT.NONE);
	}

	public Text getScsiTarget() {
		return scsiTarget;
	}

	/**
	 * Media sizes are converted from megabytes to bytes to match the capacityInBytes property: an
	 * entry of 650 becomes 650 * 1024 * 1024 = 681,574,400. Entries must stay below 2048 for the
	 * product to fit in an int.
	 */
	private List getMediaSizes() {
		Integer[] mediaSizes = CollectionUtils.convertPrimitiveArrayToObjectArray(CDROMDescriptor.mediaSizes);
		for (int index = 0; index < mediaSizes.length; index ++) {
			mediaSizes[index] = new Integer(mediaSizes[index].intValue() * 1024 * 1024);
		}
		return Arrays.asList(mediaSizes);
	}

	/**
	 * Accepts CDROMDescriptorImpl and its subclasses; null yields false because instanceof is
	 * false for null.
	 */
	public boolean canEditDescriptor(DeviceDescriptor descriptor) {
		return descriptor instanceof CDROMDescriptorImpl;
	}

	protected ControlBinding createControlBinding() {
		return new CDROMDescriptorControlBinding(this, controller);
	}

	/**
	 * Returns the single target the user picks from a modal list, or null. Null or empty input
	 * shows an information dialog instead, Cancel returns null, and pressing OK with anything
	 * other than exactly one entry selected shows an error and returns null.
	 */
	public SCSITarget requestUserChoosesDevice(List devices) {
		if (devices == null || devices.size() == 0) {
			SWTDialogs.getInstance().information("Unable to determine device",
				"Terribly sorry, but I was unable to determine the correct SCSI target name for this device.", SWTDialogs.OK,
				SWT.NONE);
			return null;
		}

		ListDialog dialog = new ListDialog(getShell());
		dialog.setContentProvider(new ArrayContentProvider());
		dialog.setLabelProvider(new LabelProvider());
		dialog.setWidthInChars(50);
		dialog.setAddCancelButton(true);
		dialog.setInput(devices);
		dialog.setBlockOnOpen(true);
		dialog.setTitle("Please select the correct device");
		dialog.setMessage("There are multiple devices to choose from, please select the correct one from the list below");

		int result = dialog.open();
		if (result == Window.OK) {
			Object[] selection = dialog.getResult();
			if (selection.length == 1) {
				return (SCSITarget)selection[0];
			} else {
				SWTDialogs.getInstance().showError("Multiple selection not allowed", "Please try again", "You must select only a single element");
			}
		}
		return null;
	}

	public Text getTransport() {
		return scsiTransport;
	}


}
