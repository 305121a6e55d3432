/*
 * Copies objects in two ways: deepClone sends an object through Java serialisation in memory, and
 * the other public methods use java.beans introspection to read, write, copy or compare bean
 * properties. The private findProperty looks a property up by name on a class's BeanInfo.
 * requireProperty turns a missing property into an IntrospectionException. Before a setter is
 * called, convert turns String values into int, long or boolean wrappers. The only state is the
 * static logger, so one instance can serve any number of callers.
 */
package tcdc.common.util;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Method;

import org.apache.log4j.Logger;

import tcdc.common.beans.CompareHelper;

/**
 * Cloner through serialisation and java.beans introspection.
 */
public class ClonerImpl implements Cloner {

    private static final Logger logger = Logger.getLogger(ClonerImpl.class);

    public Object deepClone(Serializable object) throws IOException {
        // The whole graph reachable from object is written to this byte array, so each object in
        // it must be Serializable or writeObject throws an IOException.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(object);
        // Closing flushes the stream's buffered data; without it toByteArray could return an
        // incomplete stream and readObject would fail.
        out.close();
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        try {
            return in.readObject();
        } catch (ClassNotFoundException e) {
            // The ClassNotFoundException is chained as the cause, so callers only have to handle
            // IOException.
            IOException ioe = new IOException("Unable to read back the copy of " + object);
            ioe.initCause(e);
            throw ioe;
        } finally {
            in.close();
        }
    }

    /**
     * Nothing is copied when source is not an originInterface. A property the interface only
     * reads is written through the target's own setter, if it has one.
     */
    public void copyFields(Object source, Object target, Class originInterface) throws IntrospectionException {
        // Returns silently instead of throwing when source does not implement the interface.
        if (!originInterface.isInstance(source)) {
            return;
        }
        // Descriptors come from the interface, not from source's class, so properties that only
        // the implementing class has are never copied.
        PropertyDescriptor[] properties = Introspector.getBeanInfo(originInterface).getPropertyDescriptors();
        for (int index = 0; index < properties.length; index++) {
            PropertyDescriptor property = properties[index];
            Method reader = property.getReadMethod();
            // The interface's setter is used only when target also implements the interface;
            // otherwise the lookup falls through to target's own class.
            Method writer = originInterface.isInstance(target) ? property.getWriteMethod() : null;
            if (writer == null) {
                // Example: the interface has only getName() and the target's class has
                // setName(String). The interface gives no writer, so the setter found here on
                // target's class is used.
                PropertyDescriptor targetProperty = findProperty(target.getClass(), property.getName());
                writer = targetProperty == null ? null : targetProperty.getWriteMethod();
            }
            // Properties that have no getter on the interface, or no setter on either side, are
            // skipped without notice.
            if (reader == null || writer == null) {
                continue;
            }
            try {
                // The value is passed as it is, without convert. A type mismatch, or an exception
                // from the getter or setter, stops the loop, and properties copied before it stay
                // copied.
                writer.invoke(target, new Object[] { reader.invoke(source, new Object[0]) });
            } catch (Exception e) {
                // IntrospectionException takes only a message, so the cause is kept as text at the
                // end of it.
                throw new IntrospectionException("Unable to copy property " + property.getName() + " of "
                        + originInterface.getName() + ": " + e);
            }
        }
    }

    public Object getPropertyFromObject(Object object, String propertyName) throws Exception {
        PropertyDescriptor property = requireProperty(object, propertyName);
        if (property.getReadMethod() == null) {
            throw new IntrospectionException("Property " + propertyName + " of " + object.getClass() + " cannot be read");
        }
        Method reader = property.getReadMethod();
        // the bean's class may be non-public (an inner class), though its method is public
        reader.setAccessible(true);
        return reader.invoke(object, new Object[0]);
    }

    public void setPropertyOnObject(Object object, String propertyName, Object value) throws Exception {
        PropertyDescriptor property = requireProperty(object, propertyName);
        Method writer = property.getWriteMethod();
        if (writer == null) {
            throw new IntrospectionException("Property " + propertyName + " of " + object.getClass() + " cannot be written");
        }
        writer.setAccessible(true);
        // Example: an int property given " 42 " gets Integer 42 after trimming. A String such as
        // "abc" makes Integer.valueOf throw NumberFormatException, which propagates.
        writer.invoke(object, new Object[] { convert(value, property.getPropertyType()) });
    }

    private static Object convert(Object value, Class type) {
        // Non-String values, including null, pass through untouched and are left to the setter to
        // accept or reject.
        if (!(value instanceof String)) {
            return value;
        }
        String text = ((String) value).trim();
        if (type == Integer.TYPE || type == Integer.class) {
            return Integer.valueOf(text);
        }
        if (type == Long.TYPE || type == Long.class) {
            return Long.valueOf(text);
        }
        if (type == Boolean.TYPE || type == Boolean.class) {
            // Boolean.valueOf is true only for "true" in any letter case, so "yes" or "1" becomes
            // false.
            return Boolean.valueOf(text);
        }
        // For any other property type the original, untrimmed String is returned.
        return value;
    }

    public void dumpDifferenceBetweenObjects(Object first, Object second) {
        // Returns at once when debug is off, so no introspection or getter calls are made.
        if (!logger.isDebugEnabled()) {
            return;
        }
        if (first == null || second == null) {
            logger.debug("Comparing " + first + " with " + second + ": one of them is null");
            return;
        }
        try {
            // Iteration follows first's properties, so a property found only on second is never
            // reported. The "class" property is included, so objects of different classes always
            // log a difference for it.
            PropertyDescriptor[] properties = Introspector.getBeanInfo(first.getClass()).getPropertyDescriptors();
            for (int index = 0; index < properties.length; index++) {
                PropertyDescriptor property = properties[index];
                // An IntrospectionException from looking up second's class escapes this loop and
                // ends the whole comparison at the outer catch.
                PropertyDescriptor other = findProperty(second.getClass(), property.getName());
                if (property.getReadMethod() == null || other == null || other.getReadMethod() == null) {
                    continue;
                }
                try {
                    Object firstValue = property.getReadMethod().invoke(first, new Object[0]);
                    Object secondValue = other.getReadMethod().invoke(second, new Object[0]);
                    if (!CompareHelper.safeEquals(firstValue, secondValue)) {
                        logger.debug("Property " + property.getName() + " differs: " + firstValue + " <> " + secondValue);
                    }
                } catch (Exception e) {
                    // A failing getter is logged, and the loop moves on to the next property.
                    logger.debug("Unable to read property " + property.getName() + ": " + e);
                }
            }
        } catch (IntrospectionException e) {
            logger.debug("Unable to compare " + first + " with " + second, e);
        }
    }

    private static PropertyDescriptor requireProperty(Object object, String propertyName) throws IntrospectionException {
        PropertyDescriptor property = findProperty(object.getClass(), propertyName);
        if (property == null) {
            throw new IntrospectionException("No property " + propertyName + " on " + object.getClass());
        }
        return property;
    }

    /**
     * Linear search over the class's descriptors. It returns the first exact, case-sensitive name
     * match, or null when there is none.
     */
    private static PropertyDescriptor findProperty(Class type, String propertyName) throws IntrospectionException {
        BeanInfo info = Introspector.getBeanInfo(type);
        PropertyDescriptor[] properties = info.getPropertyDescriptors();
        for (int index = 0; index < properties.length; index++) {
            if (properties[index].getName().equals(propertyName)) {
                return properties[index];
            }
        }
        return null;
    }
}
