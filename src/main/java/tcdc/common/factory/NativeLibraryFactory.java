package tcdc.common.factory;

/**
 * Access to the platform's native library. This build ships none, so it is never loaded.
 */
public class NativeLibraryFactory {

    private static final NativeLibraryFactory instance = new NativeLibraryFactory();

    public static NativeLibraryFactory getInstance() throws FactoryException {
        return instance;
    }

    public boolean nativeLibraryLoaded() {
        return false;
    }

    public static boolean isMac() {
        return System.getProperty("os.name", "").toLowerCase().startsWith("mac");
    }
}
