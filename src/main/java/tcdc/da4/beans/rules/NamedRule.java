/*
 * Names a rule and wraps one generated Statement, to which evaluation and the include or exclude
 * parts are delegated. The name and statement setters fire property change events with old and new
 * values through the inherited provider. Equality and hash code use the name alone and ignore the
 * statement, so two rules with the same name but different statements are equal. Collections of
 * rules therefore match them by name.
 */
package tcdc.da4.beans.rules;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.List;

import tcdc.common.beans.CompareHelper;
import tcdc.common.beans.device.File;
import tcdc.da4.beans.SimplePropertyChangeProvider;
import tcdc.da4.beans.rules.gen.Statement;

public class NamedRule extends SimplePropertyChangeProvider implements Evaluatable,Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	private Statement stmt;
	
	public NamedRule() {
	}
	
	public NamedRule(final String name,final Statement statement) {
		this.name = name;
		stmt = statement;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(final String name) {
		// The old value is captured before assignment so listeners receive both values.
		final String name1 = this.name;
		this.name = name;
		firePropertyChange("name",name1,name);
	}
	
	@Override public boolean equals(final Object other) {
		if (other == null) {
			return false;
		}
		if (!(other instanceof NamedRule)) {
			return false;
		}
		final NamedRule otherRule = (NamedRule) other;
		return CompareHelper.safeEquals(name,otherRule.name);
	}
	
	@Override public int hashCode() {
		int result = (name != null ? name.hashCode() : 0);
		return result;
	}
	
	public boolean eval(final File fullFileName) throws EvaluationException {
		return stmt.eval(fullFileName);
	}
	
	public Statement getStatement() {
		return stmt;
	}

	public void setStatement(final Statement newStmt) {
		final Statement stmt = this.stmt;
		this.stmt = newStmt;
		firePropertyChange("statement",stmt,newStmt);
	}
	
	@Override
	public String toString() {
		// Renders as the name, a colon, then the statement's own text.
		return MessageFormat.format("{0} : {1}",name,stmt);
	}
	
	/**
	 * Not implemented.
	 */
	public Evaluatable getParent() {
		throw new RuntimeException("Not implemented");
	}
	
	/**
	 * Not implemented.
	 */
	public void removeExpression(final Evaluatable expression) {
		throw new RuntimeException("Not implemented");
	}

	
	/**
	 * The flag is passed through unchanged to the statement, which builds the list.
	 */
	public List<Comparable> getParts(final boolean includes) {
		return getStatement().getParts(includes);
	}

}
