/*
 * Boxes each int into an Integer at the same index; an empty array gives an empty array, a null
 * one throws NullPointerException.
 */
package tcdc.common.util;

/**
 * Array helpers.
 */
public class CollectionUtils {

    public static Integer[] convertPrimitiveArrayToObjectArray(int[] values) {
        Integer[] objects = new Integer[values.length];
        for (int index = 0; index < values.length; index++) {
            objects[index] = Integer.valueOf(values[index]);
        }
        return objects;
    }
}
