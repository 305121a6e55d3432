/*
 * Holds an item caption plus the image names for its selected and unselected looks, each returned
 * exactly as stored.
 */
package tcdc.da4.console.gui.outlook;

import outlookbar.Item;

public class SimpleItem implements Item {
	private String itemName;

	private String imageName;

	private String unselectedImageName;

	/**
	 * Derives the unselected image name by appending "-unsel", so "mail" gives "mail-unsel".
	 */
	public SimpleItem(String itemName, String imageName) {
		this(itemName, imageName, imageName + "-unsel");
	}

	public SimpleItem(String itemName, String imageName, String unselectedName) {
		this.itemName = itemName;
		this.imageName = imageName;
		this.unselectedImageName = unselectedName;
	}

	public String getSelectedImageName() {
		return imageName;
	}

	public String getUnSelectedImageName() {
		return unselectedImageName;
	}

	public String getCaption() {
		return itemName;
	}

}
