package tcdc.common.beans.descriptor;

import tcdc.common.beans.CompareHelper;

/**
 * What the descriptors share: the name, cloning, and equality over the settings a subclass lists.
 */
abstract class AbstractDeviceDescriptor implements DeviceDescriptor {

    private static final long serialVersionUID = 1L;

    private String name;

    /**
     * Every setting besides the name, in a fixed order: two descriptors of one class are equal
     * when their names and these are.
     */
    protected abstract Object[] values();

    static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * Each value's hash (0 for null) added to 29 times the hash of those before it.
     */
    static int hash(Object... values) {
        int result = 0;
        for (Object value : values) {
            result = 29 * result + (value != null ? value.hashCode() : 0);
        }
        return result;
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        AbstractDeviceDescriptor other = (AbstractDeviceDescriptor) o;
        Object[] mine = values();
        Object[] theirs = other.values();
        boolean equal = CompareHelper.safeEquals(name, other.name);
        for (int i = 0; equal && i < mine.length; i++) {
            equal = CompareHelper.safeEquals(mine[i], theirs[i]);
        }
        return equal;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
