/*
 * Keeps one lazily created instance of this subclass and lets a process pick its role through
 * system properties. Each setup method calls the inherited killSingleton and then sets two system
 * properties: the application properties file and the device factory context file.
 */
package tcdc.da4.application;

public class Application extends tcdc.common.application.Application {

    private static Application customInstance;

    public static synchronized tcdc.common.application.Application getInstance() {
        if (customInstance == null) {
            customInstance = new Application();
            customInstance.setStaticApplicationInstance(customInstance);
        }

        return customInstance;
    }

    public static void setupAsAgent() {
        killSingleton();
        System.getProperties().setProperty("tcdc.application.properties", "agent.properties");
        // Agent and server share this context file and differ only in their properties file.
        System.getProperties().setProperty("device.factory.context", "/planbContext.xml");
    }

    public static void setupAsServer() {
        killSingleton();
        System.getProperties().setProperty("tcdc.application.properties", "server.properties");
        System.getProperties().setProperty("device.factory.context", "/planbContext.xml");
    }

    public static void setupAsTestAgent() {
        killSingleton();
        System.getProperties().setProperty("device.factory.context", "/test/testCommonFactoryContext.xml");
        System.getProperties().setProperty("tcdc.application.properties", "testcase.properties");
    }

}
