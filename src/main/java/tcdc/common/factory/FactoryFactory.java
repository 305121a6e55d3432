package tcdc.common.factory;

import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Hands out the device and descriptor factories: the beans deviceFactory and descriptorFactory
 * of the context given to configure(), or else of the context named by the system property
 * device.factory.context (default /planbContext.xml), built on first need.
 */
public class FactoryFactory {

    private static final Logger logger = Logger.getLogger(FactoryFactory.class);

    public static final String CONTEXT_KEY = "device.factory.context";
    public static final String DEFAULT_CONTEXT = "/planbContext.xml";
    public static final String DEVICE_FACTORY = "deviceFactory";
    public static final String DESCRIPTOR_FACTORY = "descriptorFactory";

    private static ApplicationContext configured;
    private static ClassPathXmlApplicationContext defaultContext;

    /**
     * Only keeps the context; it may not be refreshed yet.
     */
    public static synchronized void configure(ApplicationContext context) {
        configured = context;
    }

    public static DeviceFactory getDeviceFactory() {
        return (DeviceFactory) lookup(DEVICE_FACTORY);
    }

    public static DescriptorFactory getDescriptorFactory() {
        return (DescriptorFactory) lookup(DESCRIPTOR_FACTORY);
    }

    /**
     * Forgets the configured context and closes the default one.
     */
    public static synchronized void clear() {
        configured = null;
        if (defaultContext != null) {
            defaultContext.close();
            defaultContext = null;
        }
    }

    private static synchronized Object lookup(String name) {
        if (configured != null) {
            try {
                if (configured.containsBean(name)) {
                    return configured.getBean(name);
                }
            } catch (IllegalStateException e) {
                // not refreshed yet: use the default context
                logger.debug("Configured context is not ready for " + name + ": " + e.getMessage());
            }
        }
        if (defaultContext == null) {
            String location = System.getProperty(CONTEXT_KEY, DEFAULT_CONTEXT);
            logger.debug("Loading the factory context " + location);
            defaultContext = new ClassPathXmlApplicationContext(location);
        }
        return defaultContext.getBean(name);
    }
}
