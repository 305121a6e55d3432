package tcdc.da4.console.gui.components.browser;

import java.text.Collator;

import org.eclipse.jface.viewers.ViewerSorter;

/**
 * <p>Order the Agent TreeViewer to display everything by order alphabetical order</p>
 */
public class AgentAndDeviceSorter extends ViewerSorter {

    public AgentAndDeviceSorter() {
        super();
    }

    /**
     * @param collator Collator
     */
    public AgentAndDeviceSorter(Collator collator) {
        super(collator);
    }
}
