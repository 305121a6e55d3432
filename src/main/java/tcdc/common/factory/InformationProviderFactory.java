package tcdc.common.factory;

/**
 * Holds the FactoryInformationProvider. Until one is set, a provider answering from the
 * system properties is used.
 */
public class InformationProviderFactory {

    private static final InformationProviderFactory instance = new InformationProviderFactory();

    private volatile FactoryInformationProvider provider = new FactoryInformationProvider() {
        public String getTemporaryDirectoryName() {
            return System.getProperty("java.io.tmpdir");
        }
    };

    public static InformationProviderFactory getInstance() {
        return instance;
    }

    public FactoryInformationProvider getFactoryInformationProvider() {
        return provider;
    }

    public void setFactoryInformationProvider(FactoryInformationProvider provider) {
        this.provider = provider;
    }
}
