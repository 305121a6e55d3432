/*
 * Outlook bar data that observers can watch, and that can veto a category or item selection.
 */
package tcdc.da4.console.model;

import outlookbar.Category;
import outlookbar.Item;
import outlookbar.OutlookData;

import tcdc.da4.util.Subject;

public interface ObservableOutlookData extends OutlookData, Subject {

	boolean vetoCategorySelection(Category category);

	boolean vetoItemSelection(Category category, Item item);

}
