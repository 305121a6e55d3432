/*
 * Contract for rule nodes that test a File and keep a parent and removable child expressions.
 */
package tcdc.da4.beans.rules;

import java.io.Serializable;

import tcdc.common.beans.device.File;

public interface Evaluatable extends Serializable {
	boolean eval(File file) throws EvaluationException;

	Evaluatable getParent();

	void removeExpression(Evaluatable lastExpression);
}
