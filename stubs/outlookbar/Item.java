// Stand-in for the outside "outlookbar" widget library, which no package registry serves.
package outlookbar;

/**
 * One button of the outlook bar: a caption with an image for its selected and unselected state.
 * The image names are classpath paths.
 */
public interface Item {

    String getCaption();

    String getSelectedImageName();

    String getUnSelectedImageName();
}
