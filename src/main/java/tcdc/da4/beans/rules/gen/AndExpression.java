/*
 * Evaluates a two-child conjunction node of the parsed rule tree against a file. The left child is
 * tested first, and the right child runs only when the left returns true. Rendering wraps both
 * children in parentheses. Equality adds a type check on top of the child-by-child comparison
 * inherited from ComparableSimpleNode.
 */
package tcdc.da4.beans.rules.gen;

import java.text.MessageFormat;

import tcdc.common.beans.device.File;
import tcdc.da4.beans.rules.Evaluatable;
import tcdc.da4.beans.rules.EvaluationException;

public class AndExpression extends ComparableSimpleNode implements Evaluatable {

    private static final long serialVersionUID = 1L;

    public AndExpression() {
        super();
    }

    public AndExpression(int i) {
        super(i);
    }

    public AndExpression(StringParser p, int i) {
        super(p, i);
    }

    public boolean eval(File fullPathName) throws EvaluationException {
        // The count is checked before any cast, so a malformed node reports its real count; one
        // child gives "AndExpression has 1 children instead of the expected 2".
        if (this.jjtGetNumChildren() != 2) {
            throw new EvaluationException(MessageFormat.format("AndExpression has {0} children instead of the expected 2", new Integer(this.jjtGetNumChildren())));
        }

        Evaluatable e1 = getLeftHandSide();
        // A false left side returns false at once, and the right side is never evaluated.
        if (!e1.eval(fullPathName)) {
            return false;
        }

        return getRightHandSide().eval(fullPathName);
    }

    public Evaluatable getRightHandSide() {
        return (Evaluatable) jjtGetChild(1);
    }

    public Evaluatable getLeftHandSide() {
        return (Evaluatable) jjtGetChild(0);
    }

    public String toString() {
        return MessageFormat.format("({0} and {1})", getLeftHandSide(), getRightHandSide());
    }

    public boolean equals(Object o) {
        if (!(o instanceof AndExpression)) return false;
        return super.equals(o);
    }
}
