/*
 * Supplies column text for a table of rule parts. An All entry shows "All" in the first column,
 * and an Expression shows its element, operator and literal in columns 0 to 2. A plain String
 * shows itself in column 0. Any other element or column gets an empty string.
 */
package tcdc.da4.console.gui.components.job.panels;

import tcdc.da4.beans.rules.gen.All;
import tcdc.da4.beans.rules.gen.Expression;
import tcdc.da4.console.model.TableLabelProviderAdapter;

public class NamedRuleLabelProvider extends TableLabelProviderAdapter {

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnText(java.lang.Object, int)
     */
    @Override
    public String getColumnText(Object element, int columnIndex) {
        if (element instanceof All) {
            if (columnIndex == 0) {
                return ("All");
            } else {
                return ("");
            }
        }

        if (element instanceof Expression) {
            Expression expression = (Expression) element;

            switch (columnIndex) {
                case 0:
                    // getElement and getOp are used as indexes into the static name arrays, so
                    // their values must lie within those arrays.
                    return (Expression.elementMap[expression.getElement()].toString());

                case 1:
                    return (Expression.opMap[expression.getOp()].toString());

                case 2:
                    return (expression.getLiteral());
            }
        }

        if (element instanceof String) {
            if (columnIndex == 0) {
                return (element.toString());
            }
        }

        return ("");
    }
}
