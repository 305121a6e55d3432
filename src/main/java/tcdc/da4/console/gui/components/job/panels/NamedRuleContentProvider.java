package tcdc.da4.console.gui.components.job.panels;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

import tcdc.da4.beans.rules.NamedRule;

/**
 * The include or the exclude parts of the NamedRule given as input; any other input shows
 * nothing.
 */
public class NamedRuleContentProvider implements IStructuredContentProvider {

    private final boolean include;

    /**
     * @param include true for the rule's include parts, false for its exclude parts
     */
    public NamedRuleContentProvider(boolean include) {
        this.include = include;
    }

    public Object[] getElements(Object inputElement) {
        if (inputElement instanceof NamedRule) {
            return ((NamedRule) inputElement).getParts(include).toArray();
        }
        return new Object[0];
    }

    public void dispose() {
    }

    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
    }
}
