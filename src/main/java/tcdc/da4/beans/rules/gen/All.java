/*
 * Rule-tree node for the clause "all": eval ignores the file it is given and returns true, and any
 * two instances are equal.
 */
package tcdc.da4.beans.rules.gen;

import tcdc.common.beans.device.File;
import tcdc.da4.beans.rules.Evaluatable;
import tcdc.da4.beans.rules.EvaluationException;

/**
 * The clause "all": matches every file.
 */
public class All extends ComparableSimpleNode implements Evaluatable {

    private static final long serialVersionUID = 1L;

    public All() {
        super(StringParserTreeConstants.JJTALL);
    }

    public All(int i) {
        super(i);
    }

    public boolean eval(File fullPathName) throws EvaluationException {
        return true;
    }

    /**
     * Every All is equal to every other.
     */
    public boolean equals(Object o) {
        return o instanceof All;
    }

    public int hashCode() {
        // The hash is a constant taken from the class, so every All hashes alike, as equals
        // requires.
        return All.class.hashCode();
    }

    public String toString() {
        return "all";
    }
}
