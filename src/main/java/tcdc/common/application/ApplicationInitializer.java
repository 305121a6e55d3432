package tcdc.common.application;

/**
 * Brings a program's services up and takes them down again.
 */
public interface ApplicationInitializer {

    public void initialize() throws Exception;

    public void shutdown();

    public boolean isInitialized();
}
