/*
 * Disjunction node of the rule tree that accepts one or two children. eval tries the left side,
 * then the right, and treats an absent side as false. The setters let Statement build or extend an
 * OR by placing a node in slot 0 or 1 and making this node its parent. When its last child is
 * removed, the node asks its own parent to remove it, so empty ORs are pruned up the tree.
 */
package tcdc.da4.beans.rules.gen;

import java.text.MessageFormat;

import tcdc.common.beans.device.File;
import tcdc.da4.beans.rules.Evaluatable;
import tcdc.da4.beans.rules.EvaluationException;

public class OrExpression extends ComparableSimpleNode implements Evaluatable {

    private static final long serialVersionUID = 1L;

    public OrExpression() {
        super();
    }

    public OrExpression(int i) {
        super(i);
    }

    public OrExpression(StringParser p, int i) {
        super(p, i);
    }

    public boolean eval(File fullPathName) throws EvaluationException {
        // When the left side is true the right side is not evaluated; with no children the result
        // is false.
        if(getLeftHandSide() != null && getLeftHandSide().eval(fullPathName)) {
            return true;
        }
            
        if(getRightHandSide() != null) {
            return getRightHandSide().eval(fullPathName);
        }
        
        return false;        
    }

    public Evaluatable getLeftHandSide() {
        if(children != null && children.length > 0) {
        	return (Evaluatable) jjtGetChild(0);
        }
        return null;
    }

    public Evaluatable getRightHandSide() { 
    	if(children != null && children.length > 1) {
    		return (Evaluatable) jjtGetChild(1);
    	}
    	return null;
    }

    public void setLeftHandSide(Evaluatable expression) {
    	if(expression == null) throw new RuntimeException("Cannot set LHS to null");
    	
        if(children == null || children.length == 0) {
	    	// An empty node gets the child added at index 0; otherwise slot 0 is overwritten.
	    	jjtAddChild((Node) expression, 0);    			
        } else {
            children[0] = (Node) expression;	            		
        }
        ((SimpleNode)expression).setParent(this);
    }

    public void setRightHandSide(Evaluatable expression) {
    	if(expression == null) throw new RuntimeException("Cannot set RHS to null");
    	
        // With exactly one child the array grows to hold slot 1; with two children slot 1 is
        // replaced.
        if(children == null || children.length == 1) {
	    	jjtAddChild((Node) expression, 1);    			
        } else {
            children[1] = (Node) expression;	            		
        }
        ((SimpleNode)expression).setParent(this);
    }


    public String toString() {
        // A single-child OR prints as just its child, with no parentheses, so the text re-parses
        // as that child alone.
        if(children.length == 1) {
            return children[0].toString();
        }
        return MessageFormat.format("({0} or {1})", getLeftHandSide(), getRightHandSide());
    }

    public void removeExpression(Evaluatable expression) {
        super.removeExpression(expression);
        // Once the last child is gone this node is removed from its parent, which can cascade
        // further up; a node with no parent throws instead.
        if(children.length == 0) {
            if(getParent() == null) {
                throw new RuntimeException("Attempt to remove OrExpression, but we '"+toString()+"' have no parent");
            }
            getParent().removeExpression(this);
        }
    }

    
    public boolean equals(Object o) {
        if (!(o instanceof OrExpression)) return false;
        return super.equals(o);
    }

}
