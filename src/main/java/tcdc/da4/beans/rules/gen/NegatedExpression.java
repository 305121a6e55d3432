/*
 * Inverts the result of its single child for a file and renders as "!" followed by the child's
 * text. eval rejects any child count other than one before casting. Equality adds a type check to
 * the inherited child comparison.
 */
package tcdc.da4.beans.rules.gen;

import java.text.MessageFormat;

import tcdc.common.beans.device.File;
import tcdc.da4.beans.rules.Evaluatable;
import tcdc.da4.beans.rules.EvaluationException;

public class NegatedExpression extends ComparableSimpleNode implements Evaluatable {

    private static final long serialVersionUID = 1L;

    public NegatedExpression() {
        super();
    }

    public NegatedExpression(int i) {
        super(i);
    }

    public NegatedExpression(StringParser p, int i) {
        super(p, i);
    }

    public boolean eval(File fullPathName) throws EvaluationException {
        if (this.jjtGetNumChildren() != 1) {
            throw new EvaluationException(MessageFormat.format("NegatedExpression has {0} children instead of the expected 1", new Integer(this.jjtGetNumChildren())));
        }
        // The child must implement Evaluatable. An empty selection that makes an Expression false
        // therefore makes its negation true.
        return !((Evaluatable) jjtGetChild(0)).eval(fullPathName);
    }

    /**
     * Prints as the rule text reads it back, e.g. "!file equals \"a\"" or "!(a or b)".
     */
    public String toString() {
        return "!" + jjtGetChild(0);
    }

    public boolean equals(Object o) {
        if (!(o instanceof NegatedExpression)) return false;
        return super.equals(o);
    }
}
