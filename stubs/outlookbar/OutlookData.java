// Stand-in for the outside "outlookbar" widget library, which no package registry serves.
package outlookbar;

/**
 * What an OutlookBar shows and whom it tells of selections. A selection the data vetoes does not
 * happen.
 */
public interface OutlookData {

    Category[] getCategories();

    void categorySelected(Category category);

    void itemSelected(Category category, Item item);

    /**
     * True means the category must not be selected.
     */
    boolean vetoCategorySelection(Category category);

    /**
     * True means the item must not be selected.
     */
    boolean vetoItemSelection(Category category, Item item);

    /**
     * Selects item in the bar that shows this data, as a click on it would.
     */
    void setSelectedItem(Item item);
}
