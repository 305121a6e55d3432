/*
 * The single shared instance always returns the same provider, created along with the instance, so
 * every caller shares it.
 */
package tcdc.common.factory;

/**
 * Holds the FactoryInformationProvider, one answering from the system properties.
 */
public class InformationProviderFactory {

    private static final InformationProviderFactory instance = new InformationProviderFactory();

    private final FactoryInformationProvider provider = new FactoryInformationProvider() {
        public String getTemporaryDirectoryName() {
            // Read on each call rather than cached, so a later change to java.io.tmpdir is seen.
            return System.getProperty("java.io.tmpdir");
        }
    };

    public static InformationProviderFactory getInstance() {
        return instance;
    }

    public FactoryInformationProvider getFactoryInformationProvider() {
        return provider;
    }
}
