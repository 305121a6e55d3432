/*
 * Collects, by reflection, the interfaces declared directly by a class and by each of its
 * superclasses. It can do this for one class or for the runtime classes of a list of objects.
 * Results are merged in a HashSet, so duplicates collapse and the returned array has no fixed
 * order. Static fields also hold Object's reflective equals and hashCode methods.
 */
package tcdc.da4.spring;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class InterfaceFinder implements Serializable {

    private static final long serialVersionUID = 1L;
    public static Method equals;
    public static Method hashCode;

    static {
        try {
            equals = Object.class.getMethod("equals", new Class[] { Object.class });
            hashCode = Object.class.getMethod("hashCode", new Class[] {});
        } catch (NoSuchMethodException e) {
            throw new InternalError(); // should never happen
        } catch (SecurityException e) {
            throw new InternalError(); // should never happen
        }
    }

    /**
     * Each element's runtime class is walked, so a null element throws NullPointerException at
     * getClass. An empty list yields an empty array.
     */
    public Class[] getInterfaces(List objects) {
        Set<Class> interfaces = new HashSet<Class>();
        for (Object o : objects) {
            Class clazz = o.getClass();
            getInterfaces(clazz, interfaces);
        }
        return interfaces.toArray(new Class[interfaces.size()]);
    }
    
    public Class[] getInterfaces(Class clazz) {
        Set<Class> interfaces = new HashSet<Class>();
        getInterfaces(clazz, interfaces);
        return interfaces.toArray(new Class[interfaces.size()]);     
    }

    private static void getInterfaces(Class clazz,
                                      Set<Class> interfaces) {
        // collect the interfaces of the class and all of its superclasses
        while (clazz != null) {
            // getInterfaces returns only directly declared interfaces, so interfaces that those
            // interfaces extend are not added.
            Class[] implemeted = clazz.getInterfaces();
            List<Class> implementedList = Arrays.asList(implemeted);
            interfaces.addAll(implementedList);
            clazz = clazz.getSuperclass();
        }
    }

}
