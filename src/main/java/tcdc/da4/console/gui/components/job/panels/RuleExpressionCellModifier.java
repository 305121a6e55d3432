/*
 * Lets a table's expression rows be edited in place. canModify limits editing to Expression
 * elements, and getValue and modify find the edited column by matching its header text to the
 * property name, converting between the stored value and the editor value. Each modify ends with a
 * notification to observers. An invalid literal is not stored; instead, an error dialog is
 * scheduled that reopens the same cell with the rejected text.
 */
package tcdc.da4.console.gui.components.job.panels;

import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.TableColumn;

import tcdc.da4.beans.rules.gen.Expression;
import tcdc.da4.beans.rules.gen.ParseException;
import tcdc.da4.console.gui.dialogs.SWTDialogs;
import tcdc.da4.event.ModelEvent;
import tcdc.da4.util.DefaultSubjectImpl;

public class RuleExpressionCellModifier extends DefaultSubjectImpl implements ICellModifier {
    private TableViewer viewer;

    public RuleExpressionCellModifier(TableViewer viewer) {
        this.viewer = viewer;
    }

    public boolean canModify(Object element, String property) {
        return (element instanceof Expression);
    }

    /**
     * The column position, not the property name, selects the field, and the property must equal a
     * column's header text. Element and operator are returned as their stored number minus one, so
     * a stored 3 becomes editor value 2; the literal is returned as stored. A property that
     * matches no column yields null.
     */
    public Object getValue(Object element, String property) {
        Expression expression = (Expression) element;
        TableColumn[] columns = viewer.getTable().getColumns();
        for (int index = 0; index < columns.length; index++) {
            TableColumn column = columns[index];
            if (column.getText().equals(property)) {
                switch (index) {
                    case 0: //Element
                        return new Integer(expression.getElement() - 1);
                    case 1: //Op
                        return new Integer(expression.getOp() - 1);
                    case 2: //Literal
                        return expression.getLiteral();
                }
                break;
            }
        }
        return null;
    }

    public void modify(Object element, String property, Object value) {
        // The viewer may pass the table item rather than the row object, so the Expression is
        // taken from the item's data.
        if (element instanceof Item) {
            element = ((Item) element).getData();
        }

        Expression expression = (Expression) element;
        TableColumn[] columns = viewer.getTable().getColumns();
        for (int index = 0; index < columns.length; index++) {
            TableColumn column = columns[index];
            if (column.getText().equals(property)) {
                Integer intValue ;
                switch (index) {
                    case 0: //Element
                        intValue = (Integer) value;
                        // Reverses getValue's shift: editor value 2 stores 3.
                        expression.setElement(intValue.intValue() + 1);
                        viewer.refresh();
                        break;
                    case 1: //Op
                        intValue = (Integer) value;
                        expression.setOperator(intValue.intValue() + 1);
                        viewer.refresh();
                        break;
                    case 2: //Literal
                        //value validation happens during the validation method
                        //(with the error feedback)
                        try {
                            // The raw text is validated before anything is stored. Only valid text
                            // is saved, wrapped in double quotes, so abc is stored as "abc" with
                            // the quotes.
                            expression.validate(value.toString());
                            expression.setLiteral( value!=null?"\"" + value.toString() + "\"":"\"\"");
                            viewer.refresh();
                        } catch (ParseException e) {
                            // The dialog and the re-edit run later on the UI thread through
                            // asyncExec, after the current edit has finished.
                            Display.getCurrent().asyncExec(new ShowErrorAndReselect(element, index, value.toString(), e));
                        }
                        break;
                }
            }
        }
        // Observers are notified after every modify call, including one whose literal was rejected
        // or whose property matched no column.
        doNotify(this, new ModelEvent(4, element));
    }

    /**
     * Shows the parse error, then restarts editing on the same element and column and puts the
     * rejected text back into that column's cell editor so the user can correct it.
     */
    private class ShowErrorAndReselect implements Runnable {
        private Object element;
        private int index;
        private String existingValue;
        private final ParseException e;

        public ShowErrorAndReselect(Object element, int index, String existingValue, ParseException e) {
            this.element = element;
            this.index = index;
            this.existingValue = existingValue;
            this.e = e;
        }

        public void run() {
            SWTDialogs.getInstance().showError("The regular expression is invalid", "Please enter a valid perl-like regular expression. A common cause is entering an extension as '*.txt' - in this case, change your expression to read '.*.txt'  (that is, put a full stop at the beginning).", e);
            viewer.editElement(element, index);
            viewer.getCellEditors()[index].setValue(existingValue);
        }
    }
}
