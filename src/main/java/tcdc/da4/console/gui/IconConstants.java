/*
 * Maps string keys to image files under one classpath folder, and hands out images or descriptors
 * for them through HandyImageRegistry. Both public getters first call loadIcons, which registers
 * every key with its file on the first call and then sets a flag so that later calls skip this
 * step. Callers need no setup: the first lookup of any key loads the whole set. Only the keys
 * declared here are registered by this class.
 */
package tcdc.da4.console.gui;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

import util.HandyImageRegistry;

/**
 * Contains constants that are mappings to icons in the images directory.
 */
public class IconConstants {

	public static String APP_CLOSE_ICON = "close.icon";
	public static String APP_DISCONNECT_ICON = "disconnect.icon";
	public static String JOB_ADD_ICON = "add.job.icon";
	public static String JOB_SAVE_ICON = "save.job.icon";
	public static String JOB_DELETE_ICON = "delete.job.icon";
	public static String FOLDER_ICON = "folder.icon";
	public static String FILE_ICON = "file.icon";
	public static String HARD_DISK = "hardisk.icon";
	public static String COMPUTER = "computer.icon";
	public static String NETWORK_ONLINE = "network.online.icon";
	public static String NETWORK_OFFLINE = "network.offline.icon";
	public static String HARD_DISK_RED = "hardisk.red.icon";
	public static String REFRESH_ICON = "refresh.devices";
	public static String RUN_NOW = "run.now";
	public static String COMPUTER_LARGE = "computer.large";
	public static String CDROM_DEVICE = "device.cdrom";
	public static String CDROM_DEVICE_MODIFIED = "device.cdrom.modified";
	public static String ADD_DEVICE = "device.add";
	public static String DELETE_DEVICE = "device.delete";
	public static String SAVE_DEVICE = "device.save";

	/**
	 * Folder put in front of every file name, so that exit.gif resolves to
	 * /images/gui/normal/exit.gif and is loaded relative to this class.
	 */
	private static String BASE = "/images/gui/normal/";
	
	/**
	 * Becomes true only after every addImage call has returned. If one of them throws, it stays
	 * false and the next lookup runs the registration again.
	 */
	private static boolean iconsLoaded = false;

	/**
	 * Gets the image associated to the keyd definined by the constants above
	 * @param iconName The key to the icon
	 * @return Image An image
	 */
	public static Image getImage(String iconName) {
		// Registration has to come before the lookup, so that a first call finds its key already
		// in the registry.
		loadIcons();
		return HandyImageRegistry.getImage(iconName);
	}
	
	/**
	 * Runs the same loading as getImage but returns the registry's descriptor for the key instead
	 * of an Image.
	 */
	public static ImageDescriptor getIcon(String name) {
		loadIcons();
		return HandyImageRegistry.getImageDescriptor(name);
	}
	
	private static void loadIcons() {
		if (!iconsLoaded) {
			HandyImageRegistry.addImage(IconConstants.class, BASE + "exit.gif", APP_CLOSE_ICON);
			HandyImageRegistry.addImage(IconConstants.class, BASE + "connect_creating.gif",
					APP_DISCONNECT_ICON);
			
			HandyImageRegistry.addImage(IconConstants.class, BASE + "file.gif", FILE_ICON);
			HandyImageRegistry.addImage(IconConstants.class, BASE + "filenew.gif", JOB_ADD_ICON);
			HandyImageRegistry.addImage(IconConstants.class, BASE + "filesave.gif", JOB_SAVE_ICON);
			HandyImageRegistry.addImage(IconConstants.class, BASE + "filedelete.gif", JOB_DELETE_ICON);
			HandyImageRegistry.addImage(IconConstants.class, BASE + "folder.gif", FOLDER_ICON);
			
			HandyImageRegistry.addImage(IconConstants.class, BASE + "volume_normal.gif", HARD_DISK);
			HandyImageRegistry.addImage(IconConstants.class, BASE + "volume_customized.gif", HARD_DISK_RED);
			HandyImageRegistry.addImage(IconConstants.class, BASE + "search.png", COMPUTER);
			HandyImageRegistry.addImage(IconConstants.class, BASE + "computer_large.png", COMPUTER_LARGE);
			HandyImageRegistry.addImage(IconConstants.class, BASE + "connect_established.gif", NETWORK_ONLINE);
			HandyImageRegistry.addImage(IconConstants.class, BASE + "connect_no.gif", NETWORK_OFFLINE);
			HandyImageRegistry.addImage(IconConstants.class, BASE + "reload.gif", REFRESH_ICON);
			HandyImageRegistry.addImage(IconConstants.class, BASE + "run.gif", RUN_NOW);
			// ADD_DEVICE is registered from the same file as HARD_DISK, so both keys give the same
			// picture.
			HandyImageRegistry.addImage(IconConstants.class, BASE + "volume_normal.gif", ADD_DEVICE);
			HandyImageRegistry.addImage(IconConstants.class, BASE + "volume_cdrom.gif", CDROM_DEVICE);
			HandyImageRegistry.addImage(IconConstants.class, BASE + "volume_cdrom_modified.gif", CDROM_DEVICE_MODIFIED);
			HandyImageRegistry.addImage(IconConstants.class, BASE + "volume_delete.gif", DELETE_DEVICE);
			HandyImageRegistry.addImage(IconConstants.class, BASE + "volume_save.gif", SAVE_DEVICE);
		
			iconsLoaded = true;
		}
	}

}
