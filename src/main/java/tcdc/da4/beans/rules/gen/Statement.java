/*
 * Root of a parsed rule of the form "include [if] X [exclude [if] Y]", where child 0 is the
 * inclusion and an optional child 1 is the exclusion. A file passes when the inclusion is true and
 * the exclusion, if present, is false. addOrToInclude and addOrToExclude wrap one side in a new OR
 * that carries an extra catch-all pattern branch. The remove methods first try the removal on a
 * deep clone and re-parse the clone's text through ObjectFactory. Only then do they edit this tree
 * and swap the edited side for the freshly parsed one. getParts flattens one side into its leaf
 * expressions and All nodes.
 */
package tcdc.da4.beans.rules.gen;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import tcdc.common.beans.device.File;
import tcdc.common.util.ClonerImpl;
import tcdc.da4.beans.rules.Evaluatable;
import tcdc.da4.beans.rules.EvaluationException;
import tcdc.da4.factory.ObjectFactory;

public class Statement extends ComparableSimpleNode implements Evaluatable {
	
	private static final Logger log = Logger.getLogger(Statement.class);

	private static final long serialVersionUID = 1L;

	public Statement() {
		super();
	}

	public Statement(int i) {
		super(i);
	}

	public Statement(StringParser p, int i) {
		super(p, i);
	}

	// Object methods

	public boolean equals(Object o) {
		if (!(o instanceof Statement))
			return false;
		return super.equals(o);
	}

	// Evaluatable methods

	public boolean eval(File fullPathName) throws EvaluationException {
		// Zero children or more than two are rejected before anything is cast.
		if (this.jjtGetNumChildren() == 0 || this.jjtGetNumChildren() > 2) {
			throw new EvaluationException(MessageFormat.format("Statement expression has {0} children instead of the expected 1 or 2", new Integer(this.jjtGetNumChildren())));
		}

		Evaluatable inclusionExpression = getInclusionExpression();
		boolean includeRuleMatches = inclusionExpression.eval(fullPathName);
		if (!includeRuleMatches)
			return false;

		if(this.jjtGetNumChildren() > 1) {
			// A matching exclude expression rejects the file, so its result is inverted.
			Evaluatable exclusionExpression = getExclusionExpression();
			boolean excludeRuleMatches = exclusionExpression.eval(fullPathName);
			return !excludeRuleMatches;
		}
		
		// no exclude expression
		return true;
	}

	public Evaluatable getParent() {
		// Statement is the root of all rules
		return null;
	}

	// Statement-specific methods

	/**
	 * @return Returns the exclusion expression.
	 */
	public Evaluatable getExclusionExpression() {
		// Null when the statement has only an include side.
		if (jjtGetNumChildren() > 1)
			return (Evaluatable) jjtGetChild(1);
		return null;
	}

	/**
	 * @return Returns the inclusion expression. Can be All or an arbitrary
	 *         expression
	 */
	public Evaluatable getInclusionExpression() {
		return (Evaluatable) jjtGetChild(0);
	}

	public String toString() {
		if (this.jjtGetNumChildren() <= 0)
			return "Bad Statement";

		// The "if" keyword is written only when the side is not All.
		String ifPart = jjtGetChild(0) instanceof All ? "" : "if";
		String partOne = MessageFormat.format("include {1} {0}", jjtGetChild(0), ifPart);

		if (jjtGetNumChildren() > 1) {
			ifPart = jjtGetChild(1) instanceof All ? "" : "if";
			// The exclude side is appended in the same form after the include text.
			partOne = MessageFormat.format("{0} exclude {2} {1}", partOne, jjtGetChild(1), ifPart);
		}

		return partOne;
	}

	public Evaluatable addOrToInclude() {
		Evaluatable expression = getInclusionExpression();
		OrExpression newOr = addOr(expression);
		// The inclusion slot now holds the new OR, but the caller gets back the previous inclusion
		// expression, not the OR.
		children[0] = newOr;
		return expression;
	}

	public Evaluatable addOrToExclude() {
		Evaluatable expression = getExclusionExpression();
		OrExpression newOr = addOr(expression);
		// With only an include child the array grows to place the OR at slot 1; otherwise slot 1
		// is replaced.
		if (children == null || children.length == 1) {
			// we need to extend the array to add Exclude.
			jjtAddChild((Node) newOr, 1);
		} else {
			children[1] = (Node) newOr;
		}
		return expression;
	}

	private OrExpression addOr(Evaluatable expression) {
		OrExpression newOr = new OrExpression();
		newOr.setParent(this);

		Expression newExpression = new Expression();
		// The new branch is fullfilename matches ".*", which full-matches any non-empty full name.
		newExpression.setLiteral("\".*\"");
		newExpression.setElement(Expression.ELEMENT_FULLFILENAME);
		newExpression.setOperator(Expression.CONDITION_MATCHES);
		newExpression.setParent(newOr);

		// A missing, None or All side is dropped and the OR holds only the new branch, so it
		// prints as that branch alone. Any other side becomes the left child and the new branch
		// the right, so "file equals \"a\"" turns into "(file equals \"a\" or fullfilename matches
		// \".*\")".
		if (expression == null || expression instanceof None || expression instanceof All) {
			newOr.setLeftHandSide(newExpression);
		} else if (expression instanceof OrExpression) {
			OrExpression existingOr = (OrExpression) expression;
			newOr.setLeftHandSide(existingOr);
			newOr.setRightHandSide(newExpression);
		} else {
			newOr.setLeftHandSide(expression);
			newOr.setRightHandSide(newExpression);
		}

		return newOr;
	}

	public void includeAll() {
		// Replaces the whole child array with a single new All, so any exclusion side is dropped.
		children = new Node[1];
		All all = new All();
		all.setParent(this);
		children[0] = all;
	}

	public void removeExcludeExpression(Evaluatable expression) {
		// Dry run on a deep clone: if removing from the clone or re-parsing its text fails, die
		// throws and this statement is left untouched.
		Statement clonedStatement = cloneStatement();
		try {
			removeFrom(clonedStatement.getExclusionExpression(), expression);
			// Parsing the text is the check here; the returned exclusion is discarded.
			ObjectFactory.getInstance().getStatement(clonedStatement.toString()).getExclusionExpression();
		}
		catch (Throwable e) {
			die(expression, e, clonedStatement.toString());
		}

		try {
			// The same removal on the real tree, after which the exclusion side is swapped for the
			// node parsed from the new text. The tree then matches what the grammar produces for
			// that text.
			removeFrom(getExclusionExpression(), expression);
			Statement reparsedStatement = ObjectFactory.getInstance().getStatement(toString());
			setChildNode((SimpleNode) reparsedStatement.getExclusionExpression(), 1);
		}
		catch (Exception e) {
			die(expression, e, toString());
		}
	}

	private void setChildNode(SimpleNode node, int childIndex) {
		if (node != null)
			node.setParent(this);
		// When the statement has no slot at that index, for example after the whole exclusion was
		// removed, nothing is stored; a non-null node still gets this statement as its parent.
		if (childIndex >= children.length)
			return;
		children[childIndex] = node;
	}

	private void die(Evaluatable expression, Throwable e, String statement) {
		// Always throws, carrying the statement text that was being processed and the original
		// cause.
		throw new RuntimeException("Unable to remove the expression " + expression + ", the element was removed from the object tree, but we were unable to re-parse the statement '" + statement + "'", e);
	}

	public void removeIncludeExpression(Evaluatable expression) {
		Statement clonedStatement = cloneStatement();
		try {
			removeFrom(clonedStatement.getInclusionExpression(), expression);
			// Re-parsing the edited clone's text proves the result is valid rule syntax; the
			// parsed statement is otherwise unused.
			Statement reparsedStatement = ObjectFactory.getInstance().getStatement(clonedStatement.toString());
			reparsedStatement.getInclusionExpression();
		}
		catch (Throwable ex) {
			die(expression, ex, clonedStatement.toString());
		}

		try {
			removeFrom(getInclusionExpression(), expression);
			Statement reparsedStatement = ObjectFactory.getInstance().getStatement(toString());
			// The include side is replaced by the node parsed from the edited text.
			setChildNode((SimpleNode) reparsedStatement.getInclusionExpression(), 0);
		}
		catch (Exception e) {
			die(expression, e, toString());
		}
	}

	private Statement cloneStatement() {
		Statement clonedStatement = null;
		try {
			// Any cloning failure is wrapped, so no edit is attempted on either tree.
			clonedStatement = (Statement) new ClonerImpl().deepClone(this);
		}
		catch (Exception e) {
			throw new RuntimeException("Unable to remove the expression because we could not clone the existing statement before attempting to modify it", e);
		}
		return clonedStatement;
	}

	private boolean removeFrom(Evaluatable evaluatable, Evaluatable expression) {
		// Depth-first, left-to-right search that returns true after the first node equal to the
		// target is removed from its parent. Because equality is structural, the first look-alike
		// node is the one removed, not necessarily the same instance.
		if (evaluatable == null)
			return false;
		if (evaluatable.equals(expression)) {
			Evaluatable parent = evaluatable.getParent();
			if (parent == null) {
				// A match at the root of a side has no parent to remove it from.
				throw new RuntimeException("Error - the node " + expression + " was found but has no parent");
			}
			else {
				parent.removeExpression(expression);
			}
			return true;
		}
		// Every Evaluatable visited here is also cast to Node to walk its children.
		Node evalNode = (Node) evaluatable;

		if (evalNode.jjtGetNumChildren() > 0) {
			for (int i = 0; i < evalNode.jjtGetNumChildren(); i++) {
				Node child = evalNode.jjtGetChild(i);
				if (removeFrom((Evaluatable) child, expression)) {
					return true;
				}
			}
		}
		return false;
	}

	public void removeExpression(Evaluatable expression) {
		// search for the expression one level down.
		for (int i = 0; i < children.length; i++) {
			Node child = children[i];
			// Only direct children are examined, and equality is structural.
			if (child.equals(expression)) {
				if (i == 0) {
					// We are removing the include portion (left-hand side) so
					// we need to add All
					All all = new All();
					all.setParent(this);
					children[i] = all;
				}
				else if (i == 1) {
					// We are removing the entire exclude tree, remove it from
					// the list of children
					super.removeExpression(expression);
				}
				return;
			}
		}
	}

	/**
	 * Returns the key parts of the include or exclude side of a statement,
	 * i.e. its single expressions and All nodes.
	 */
	public List<Comparable> getParts(boolean includes) {
		List<Comparable> parts = new ArrayList<Comparable>();
		getParts(includes ? getInclusionExpression() : getExclusionExpression(), parts);
		log.debug("Returning parts "+parts);
		return parts;
	}

	/**
	 * Walks OR nodes left then right and collects Expression and All leaves; None, And and Negated
	 * nodes, and anything under them, add nothing. For "(a or (b or all))" the list is [a, b,
	 * all].
	 */
	private void getParts(Evaluatable evaluatable, List<Comparable> parts) {
		if(evaluatable == null) return;
		if(evaluatable instanceof OrExpression) {
			OrExpression or = (OrExpression)evaluatable;
			getParts(or.getLeftHandSide(), parts);
			getParts(or.getRightHandSide(), parts);
		} else if(evaluatable instanceof Expression) {
			Expression ex = (Expression)evaluatable;
			parts.add(ex);
		} else if(evaluatable instanceof All) {
			parts.add((All)evaluatable);
		}
	}
}
