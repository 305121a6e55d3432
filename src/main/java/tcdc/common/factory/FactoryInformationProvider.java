package tcdc.common.factory;

/**
 * Tells the factories where the program keeps its files.
 */
public interface FactoryInformationProvider {

    public String getTemporaryDirectoryName();
}
