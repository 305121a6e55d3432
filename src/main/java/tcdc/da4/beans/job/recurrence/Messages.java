package tcdc.da4.beans.job.recurrence;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Texts of the recurrence classes, read from messages.properties beside this class.
 */
public class Messages {

    private static final String BUNDLE_NAME = "tcdc.da4.beans.job.recurrence.messages";

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    private Messages() {
    }

    /**
     * Returns the text for key, or "!key!" when there is none.
     */
    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            return '!' + key + '!';
        }
    }
}
