/*
 * Base initializer that sets up logging, loads an optional classpath properties file and registers
 * a JVM shutdown hook, once per instance until shut down. initialize and shutdown are synchronized
 * and driven by two flags. Both the hook and shutdown end in shutdownReal, which clears those
 * flags so that initialize can run again. Subclasses can override the properties resource name,
 * the logger setup and the factory methods.
 */
package tcdc.da4.application;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

import tcdc.common.application.ApplicationInitializer;
import tcdc.common.factory.FactoryFactory;

public abstract class PlasticineInitializer implements ApplicationInitializer {

    protected boolean hasBeenInitialized = false;
    protected boolean isInitializing = false;
    private Properties props;
    private Thread shutdownHook;
    /**
     * Static, so every instance shares one logger and each setupCategoryInstances call replaces
     * it; it is null until setupCategoryInstances first runs.
     */
    private static Logger log;

    public synchronized void initialize() throws Exception {
        // A failure part way through leaves isInitializing set, so later calls return here until
        // shutdown clears it.
        if (hasBeenInitialized || isInitializing) {
            return;
        }

        isInitializing = true;
        // Logging comes first because setupProperties and addShutdownHook write to the static log.
        setupLogging();
        setupProperties();
        addShutdownHook();
        hasBeenInitialized = true;
    }
    
    public synchronized void shutdown() {
        // The hook is removed before the state is reset so that it does not run again at JVM exit;
        // Runtime rejects removal with IllegalStateException once shutdown has begun.
        removeShutdownHook();
        shutdownReal();
        hasBeenInitialized = false;
    }

    public boolean isInitialized() {
        return hasBeenInitialized;
    }
    
    private void shutdownReal() {
        hasBeenInitialized = false;
        isInitializing = false;
    }
    
    private void setupLogging() throws Exception {
        setupCategoryInstances();
    }
    
    private void setupProperties() throws Exception {
        InputStream is = getClass().getResourceAsStream(getGeneralPropertiesName());
        // A missing resource is not an error: props stays null and getProperties returns null.
        if (is == null) {
            log.debug("No properties file was found with name: "+getGeneralPropertiesName()+", no properties loaded");
        } else {
            props = new Properties();

            try {
                props.load(is);
            } catch (IOException ioe) {
                throw new ApplicationStartupException("Error reading the " + getGeneralPropertiesName() + " file", ioe);
            } finally {
                try {
                    is.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
    
    protected void setupFactories() throws Exception {
        FactoryFactory.getDescriptorFactory();
        FactoryFactory.getDeviceFactory();
    }

    protected void shutdownFactories() throws Exception {
        log.debug("Shutting down factories");
    }

    protected void setupCategoryInstances() {
        log = Logger.getLogger(getClass());
    }

    protected String getGeneralPropertiesName() {
        return "/plasticine.properties";
    }

    private void addShutdownHook() {
        log.debug("Adding shutdown hook");
        Runtime.getRuntime().addShutdownHook(getShutdownHook());
    }

    private Thread getShutdownHook() {
        if (shutdownHook == null) {
            shutdownHook = new ShutdownHook();
        }

        return shutdownHook;
    }

    private void removeShutdownHook() {
        if (shutdownHook != null) {
            log.debug("Removing shutdown hook");
            Runtime.getRuntime().removeShutdownHook(shutdownHook);
            shutdownHook = null;
        }
    }

    private class ShutdownHook extends Thread {

        public ShutdownHook() {
            setName("Shutdown hook for " + PlasticineInitializer.this);
        }

        public void run() {
            try {
                shutdownReal();
            } catch (Exception ex) {
                log.error("Error during shutdown", ex);
            }
        }
    }

    protected Properties getProperties() {
        return props;
    }
}
