package tcdc.da4.beans.rules.gen;

import java.util.Comparator;

/**
 * Orders the parts of rules for display: All first, then the other nodes by their printed text,
 * ignoring case.
 */
public class SimpleNodeComparator implements Comparator<Object> {

    public int compare(Object one, Object two) {
        if (one instanceof All || two instanceof All) {
            return (two instanceof All ? 1 : 0) - (one instanceof All ? 1 : 0);
        }
        return String.valueOf(one).compareToIgnoreCase(String.valueOf(two));
    }
}
