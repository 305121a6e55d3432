package tcdc.common.application;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * The running program's single Application. Its settings come from the classpath resource named
 * by the system property tcdc.application.properties, read on first use.
 */
public class Application {

    private static final Logger logger = Logger.getLogger(Application.class);

    public static final String PROPERTIES_KEY = "tcdc.application.properties";

    private static Application instance;

    private Properties properties;

    protected Application() {
    }

    public static synchronized Application getInstance() {
        if (instance == null) {
            instance = new Application();
        }
        return instance;
    }

    protected void setStaticApplicationInstance(Application application) {
        synchronized (Application.class) {
            instance = application;
        }
    }

    /**
     * Forgets the instance and the settings it read, so the next use reads the settings named
     * then.
     */
    protected static synchronized void killSingleton() {
        if (instance != null) {
            instance.properties = null;
        }
        instance = null;
    }

    /**
     * The settings; empty when the property names no resource or the resource is missing.
     */
    public synchronized Properties getProperties() {
        if (properties == null) {
            properties = new Properties();
            String name = System.getProperty(PROPERTIES_KEY);
            if (name != null) {
                String resource = name.startsWith("/") ? name : "/" + name;
                InputStream in = Application.class.getResourceAsStream(resource);
                if (in == null) {
                    logger.warn("Application properties " + resource + " not found on the classpath");
                } else {
                    try {
                        properties.load(in);
                    } catch (IOException e) {
                        logger.error("Unable to read application properties " + resource, e);
                    } finally {
                        try {
                            in.close();
                        } catch (IOException e) {
                            // nothing more to do
                        }
                    }
                }
            }
        }
        return properties;
    }
}
