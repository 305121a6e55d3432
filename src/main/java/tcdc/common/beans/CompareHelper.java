package tcdc.common.beans;

/**
 * Null-safe equality for equals() implementations.
 */
public class CompareHelper {

    /**
     * True when both are null, or both are of the same class and equal. Objects of different
     * classes never match, so an equals() that falls back on this cannot call itself again.
     */
    public static boolean safeEquals(Object first, Object second) {
        if (first == second) {
            return true;
        }
        if (first == null || second == null) {
            return false;
        }
        if (first.getClass() != second.getClass()) {
            return false;
        }
        return first.equals(second);
    }
}
