/*
 * Holds a category name and an item array, both stored as passed and returned unchanged by the two
 * getters.
 */
package tcdc.da4.console.gui.outlook;

import outlookbar.Category;
import outlookbar.Item;

public class SimpleCategory implements Category {
	private String categoryName;

	private Item[] items;

	public SimpleCategory(String catName, Item[] items) {
		categoryName = catName;
		this.items = items;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public Item[] getCategoryItems() {
		return items;
	}

}
