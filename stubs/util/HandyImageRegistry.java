// Stand-in for the outside "util" image helper library, which no package registry serves.
package util;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * One process-wide registry of images, each loaded from the classpath and looked up by key.
 */
public class HandyImageRegistry {

    private static final Map<String, ImageDescriptor> descriptors = new HashMap<String, ImageDescriptor>();

    private static ImageRegistry registry;

    private static Display display;

    /**
     * Registers the image found at path (resolved against clazz) under key. A key already
     * registered keeps its first image.
     */
    public static synchronized void addImage(Class clazz, String path, String key) {
        if (!descriptors.containsKey(key)) {
            descriptors.put(key, ImageDescriptor.createFromFile(clazz, path));
        }
    }

    /**
     * The image for key, made on the default display and kept until that display goes; null if
     * the key is not registered.
     */
    public static synchronized Image getImage(String key) {
        Display current = Display.getDefault();
        if (registry == null || display != current) {
            // A new display (the old one disposed) needs images of its own.
            registry = new ImageRegistry(current);
            display = current;
        }
        if (registry.getDescriptor(key) == null && descriptors.containsKey(key)) {
            registry.put(key, descriptors.get(key));
        }
        return registry.get(key);
    }

    /**
     * The descriptor for key, or null if none is registered.
     */
    public static synchronized ImageDescriptor getImageDescriptor(String key) {
        return descriptors.get(key);
    }
}
