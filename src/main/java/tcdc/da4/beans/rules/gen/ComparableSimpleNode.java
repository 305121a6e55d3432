/*
 * Base for the rule nodes here, giving the parsed tree structural equality, a hash built from the
 * children, ordering by text, and removal of a direct child. Two nodes are equal when they have
 * the same number of children and the children at each position are equal. Node classes that must
 * not match other node types add their own instanceof check before delegating here. Ordering
 * compares the rendered toString text, so it follows the rule syntax rather than the tree shape.
 */
package tcdc.da4.beans.rules.gen;

import java.io.Serializable;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import tcdc.common.beans.CompareHelper;
import tcdc.da4.beans.rules.Evaluatable;

public class ComparableSimpleNode extends SimpleNode implements Serializable, Comparable {

    private static final long serialVersionUID = 1L;

    public ComparableSimpleNode() {
        super();
    }

    public ComparableSimpleNode(int i) {
        super(i);
    }

    public ComparableSimpleNode(StringParser p, int i) {
        super(p, i);
    }

    public boolean equals(Object o) {
        if (o == null) return false;
        // Any Node qualifies, so two childless nodes of different kinds are equal here; Expression
        // compares its rendered text on top of this.
        if (o instanceof Node) {
            Node on = (Node) o;
            if (this.jjtGetNumChildren() != on.jjtGetNumChildren()) {
                return false;
            }

            for (int i = 0; i < this.jjtGetNumChildren(); i++) {
                if (!CompareHelper.safeEquals(jjtGetChild(i), on.jjtGetChild(i))) {
                    return false;
                }
            }
            return true;
        }

        return CompareHelper.safeEquals(this, o);
    }

    public int hashCode() {
        // Child hashes are summed, so a childless node hashes to 0 and swapping two children
        // leaves the hash unchanged.
        int hashCode = 0;
        if (children != null) {
            for (int i = 0; i < children.length; i++) {
                Node child = children[i];
                hashCode += child.hashCode();
            }
        }
        return hashCode;
    }

    public void removeExpression(Evaluatable expression) {
        // Copies the array into a mutable list, drops the first child equal to the argument
        // (structural equality) and stores a new, shorter array; with no match the children stay
        // as they were.
        List nodes = new LinkedList(Arrays.asList(children));
        nodes.remove(expression);
        children = (Node[]) nodes.toArray(new Node[0]);
    }

    public Evaluatable getParent() {
        return (Evaluatable) jjtGetParent();
    }

    public int compareTo(Object o) {
        // A null argument gives -1, so this node orders before null.
        if (o == null) return -1;
        return this.toString().compareTo(o.toString());
    }
}
