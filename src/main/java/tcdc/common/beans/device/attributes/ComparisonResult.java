package tcdc.common.beans.device.attributes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The outcome of comparing two sets of attributes: equal, or the differences found.
 */
public class ComparisonResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private final List<String> reasons = new ArrayList<String>();

    public void addReason(String reason) {
        reasons.add(reason);
    }

    public boolean isEqual() {
        return reasons.isEmpty();
    }

    /**
     * One line per attribute that differs.
     */
    public List<String> getReasons() {
        return reasons;
    }

    public String toString() {
        return isEqual() ? "equal" : reasons.toString();
    }
}
