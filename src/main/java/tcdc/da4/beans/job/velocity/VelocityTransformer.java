/*
 * Renders a classpath Velocity template against an object, exposing it alongside the server
 * configuration and formatting helpers, and returns the output as a string. A new engine is built
 * and configured from velocity.properties on every call.
 */
package tcdc.da4.beans.job.velocity;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Properties;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.exception.MethodInvocationException;
import org.apache.velocity.exception.ResourceNotFoundException;

import tcdc.da4.server.Configuration;
import tcdc.da4.util.Formatter;

public class VelocityTransformer {

    private final Configuration serverConfiguration;

    public VelocityTransformer(Configuration serverConfiguration) {
        this.serverConfiguration = serverConfiguration;
    }
    
    public String transform(Object thingToTransform, String templatePath) throws Exception, MethodInvocationException, IOException, ResourceNotFoundException {
        VelocityEngine engine = new VelocityEngine();
        Properties configuration = new Properties();
        // A missing properties file gives a null stream, and Properties.load rejects that with an
        // exception.
        InputStream propertiesStream = getClass().getResourceAsStream("/velocity.properties");
        try {
            configuration.load(propertiesStream);
        } finally {
            if (propertiesStream != null) {
                propertiesStream.close();
            }
        }
        engine.init(configuration);
        engine.init();
        
        VelocityContext velocityContext = new VelocityContext();
        velocityContext.put("source", thingToTransform);
        velocityContext.put("config", serverConfiguration);
        velocityContext.put("util", new Formatter());
        // Template names: source is the object, config the server settings, util a Formatter, and
        // formatter a medium-date, short-time format in the default locale.
        velocityContext.put("formatter", SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.MEDIUM, SimpleDateFormat.SHORT));

        StringWriter writer = new StringWriter();
        
        // The template is read with the platform default charset, and templatePath is a classpath
        // resource path.
        InputStreamReader reader = new InputStreamReader(getClass().getResourceAsStream(templatePath));

        try {
            // The template is evaluated straight from the reader, so the engine's resource loaders
            // are not used for it; "Velocity" is only the log tag.
            engine.evaluate(velocityContext, writer, "Velocity", reader);
        } finally {
            reader.close();
        }
        
        return writer.toString();
    }

}
