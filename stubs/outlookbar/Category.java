// Stand-in for the outside "outlookbar" widget library, which no package registry serves.
package outlookbar;

/**
 * A named group of items, shown in the bar under a header.
 */
public interface Category {

    String getCategoryName();

    Item[] getCategoryItems();
}
