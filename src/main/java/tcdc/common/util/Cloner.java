package tcdc.common.util;

import java.beans.IntrospectionException;
import java.io.IOException;
import java.io.Serializable;

/**
 * Copies objects, deeply or property by property, and reads and writes bean properties by name.
 */
public interface Cloner {

    /**
     * A copy of the whole object graph, made by serialising it.
     */
    public Object deepClone(Serializable object) throws IOException;

    /**
     * Copies the properties declared by originInterface from source to target.
     */
    public void copyFields(Object source, Object target, Class originInterface) throws IntrospectionException;

    public Object getPropertyFromObject(Object object, String propertyName) throws Exception;

    /**
     * Sets the property, converting a String value to the property's int, long or boolean type.
     */
    public void setPropertyOnObject(Object object, String propertyName, Object value) throws Exception;

    /**
     * Logs, at debug level, each bean property whose value differs between the two.
     */
    public void dumpDifferenceBetweenObjects(Object first, Object second);
}
