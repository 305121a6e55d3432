/*
 * Rule node that matches no file: eval always returns false and it prints as "None". Two None
 * nodes are equal when their children compare equal under the inherited child-by-child comparison.
 */
package tcdc.da4.beans.rules.gen;

import tcdc.common.beans.device.File;
import tcdc.da4.beans.rules.Evaluatable;
import tcdc.da4.beans.rules.EvaluationException;

public class None extends ComparableSimpleNode implements Evaluatable {

    private static final long serialVersionUID = 1L;

    public None() {
        super();
    }

    public None(int i) {
        super(i);
    }

    public None(StringParser p, int i) {
        super(p, i);
    }
    
    public boolean eval(File fullPathName) throws EvaluationException {
    	return false;
    }
    
    public boolean equals(Object o) {
        if (!(o instanceof None)) return false;
        return super.equals(o);
    }
    
    public String toString() {
    	return "None";
    }    
}
